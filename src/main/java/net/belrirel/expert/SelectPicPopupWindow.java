/*
 * Shows a dialog-style screen for one blog post that lets the user mark or unmark it as essence,
 * pin or unpin it, or remove it, then closes. onCreate reads the post id and its two current
 * states from the launching Intent and labels two buttons to match. onClick uses those labels to
 * pick the set or cancel call on static EBlogShowAdapter methods, reloads the three blog lists
 * through the adapter's shared fragment, and finishes. A touch that no view consumes also finishes
 * the screen without acting.
 */
package net.belrirel.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.belrirel.R;
import net.belrirel.expert.adapter.EBlogShowAdapter;

//弹窗

@SuppressLint("ClickableViewAccessibility")
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
    /**
     * Id of the post that every button acts on, read from the "blog_id" extra.
     */
    private String blog_id;

    private String Iselite;

    private String IsTop;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 拍照,设置加精，或去精华
            case R.id.btn_take_photo:
                // The branch is decided by the label written in onCreate, so the two strings must
                // match exactly; any other text falls through to the cancel call.
                if ("加精华".equals(btn_take_photo.getText())) {
                    MobclickAgent.onEvent(this, "Jinghua");
                    EBlogShowAdapter.setEssence(blog_id);
                } else {
                    MobclickAgent.onEvent(this, "Jinghua_cancel");
                    EBlogShowAdapter.cancleEssence(blog_id);
                }
                break;
            // 选择相册,设置置顶或取消置顶
            case R.id.btn_pick_photo:
                if ("置顶".equals(btn_pick_photo.getText())) {
                    MobclickAgent.onEvent(this, "Top");
                    EBlogShowAdapter.setTop(blog_id);
                } else {
                    MobclickAgent.onEvent(this, "Top_cancel");
                    EBlogShowAdapter.cancelTop(blog_id);
                }
                break;
            // 删除
            case R.id.btn_cancel:
                MobclickAgent.onEvent(this, "Cancel");
                EBlogShowAdapter.remove(blog_id);
                // Removal also reloads the topic info, which the other two actions leave alone.
                EBlogShowAdapter.fragment.getTopicInfor("刷新");
                break;
            default:
                break;
        }

        // All three lists reload from offset 0 in every branch; flag only changes which reload is
        // issued first.
        if ("0".equals(EBlogShowAdapter.flag)) {
            EBlogShowAdapter.fragment.getBlogs1("刷新", 0);
            EBlogShowAdapter.fragment.getBlogs2("刷新", 0);
            EBlogShowAdapter.fragment.getBlogs("刷新", 0);
        } else if ("1".equals(EBlogShowAdapter.flag)) {
            EBlogShowAdapter.fragment.getBlogs("刷新", 0);
            EBlogShowAdapter.fragment.getBlogs2("刷新", 0);
            EBlogShowAdapter.fragment.getBlogs1("刷新", 0);
        } else {
            EBlogShowAdapter.fragment.getBlogs("刷新", 0);
            EBlogShowAdapter.fragment.getBlogs1("刷新", 0);
            EBlogShowAdapter.fragment.getBlogs2("刷新", 0);
        }
        // Runs after every click, including the default case, so the popup never stays open.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义对话框样式
        this.setContentView(R.layout.alert_dialog);
        // getExtras() returns null when the Intent carries no extras, so the caller must supply a
        // Bundle or this line throws.
        Iselite = this.getIntent().getExtras().getString("Iselite");
        IsTop = this.getIntent().getExtras().getString("IsTop");
        blog_id = this.getIntent().getExtras().getString("blog_id");

        btn_take_photo = (Button) this.findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) this.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        // A missing extra gives null, which is not "0", so the button then shows the cancel label.
        if ("0".equals(Iselite)) {
            btn_take_photo.setText("加精华");
        } else {
            btn_take_photo.setText("去精华");
        }

        if ("0".equals(IsTop)) {
            btn_pick_photo.setText("置顶");
        } else {
            btn_pick_photo.setText("取消置顶");
        }

        // 获取整个布局
        layout = (LinearLayout) findViewById(R.id.pop_layout);
        // 为弹窗添加点击事件
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),
                        "提示：点击窗口外部关闭窗口！",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // 添加按钮监听
        btn_cancel.setOnClickListener(this);
        btn_pick_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches inside the layout are consumed by its click listener, so this mainly receives
        // touches outside it and closes without any action.
        this.finish();
        return true;
    }

    private Button btn_take_photo, btn_pick_photo, btn_cancel;

    private LinearLayout layout;
}
