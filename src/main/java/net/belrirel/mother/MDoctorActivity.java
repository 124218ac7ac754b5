/*
 * Shows a four-tab doctor screen in which a RadioGroup and a ViewPager stay in step. An indicator
 * image one quarter of the window wide slides under whichever tab is checked. Checking a tab
 * animates the indicator and moves the pager. Swiping the pager checks the matching tab, which
 * runs onCheckedChanged again for the page already shown. The title bar's left button closes the
 * screen, and its right button logs an analytics event and opens ESearchMotherActivity with the
 * user's token and a client type.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.expert.ESearchMotherActivity;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MDoctorPagerAdapter;
import net.belrirel.mother.adapter.MDoctorPagerAdapter.Params;

import xtom.frame.XtomFragmentActivity;
import xtom.frame.net.XtomNetTask;

/**
 * @功能 更多医生
 */
public class MDoctorActivity extends XtomFragmentActivity implements OnCheckedChangeListener{

    private RadioGroup group;
    private ViewPager pager;
    private RadioButton button0,button1,button2,button3;
    /**
     * Horizontal offset, in pixels from the indicator's zero left margin, where the last animation
     * left the indicator; it is the start point of the next animation.
     */
    private float mCurrentCheckedRadioLeft = 0;  
    private ImageView imageview;
    private int window_width;
    private MDoctorPagerAdapter adapter;
    
    private Button leftButton;
    private ImageButton rightButton;
    private TextView title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so its views exist for anything
        // that superclass triggers; this class itself never calls findView or setListener.
        setContentView(R.layout.m_fragment_doctor);
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Builds one Params per pager page, in tab order 0 to 3, and only the first has the flag set
     * to true.
     */
    private ArrayList<Params> getParams_2(){
        ArrayList<Params> params = new ArrayList<MDoctorPagerAdapter.Params>();
        params.add(new Params(true, "2"));
        params.add(new Params(false, "2"));
        params.add(new Params(false, "3"));
        params.add(new Params(false, "4"));
        return params;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        leftButton = (Button) findViewById(R.id.button_title_left);
        rightButton = (ImageButton) findViewById(R.id.button_title_right);
        group = (RadioGroup) findViewById(R.id.radiogroup);
        button0 = (RadioButton) findViewById(R.id.radiobutton_0);
        button1 = (RadioButton) findViewById(R.id.radiobutton_1);
        button2 = (RadioButton) findViewById(R.id.radiobutton_2);
        button3 = (RadioButton) findViewById(R.id.radiobutton_3);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setPageMargin(2);
        // A limit far above the four pages keeps every page alive, so switching tabs never
        // rebuilds a page.
        pager.setOffscreenPageLimit(100);
        imageview = (ImageView) findViewById(R.id.imageview);
        window_width = getWindowManager().getDefaultDisplay().getWidth();
        mCurrentCheckedRadioLeft = 0;
        // The indicator starts at the first tab with a zero left margin and stays there in layout;
        // later moves are done only by animation offsets from this position. For example, a 1080
        // px wide window gives a 270 px wide indicator.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
        params.leftMargin = 0;
        params.width = window_width/4;
        imageview.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 事件设置
     */
    @Override
    protected void setListener() {
        // Sets the title bar texts here because there is no other place in this class that does
        // it.
        title.setText("更多医生");
        leftButton.setText("返回");
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        rightButton.setImageResource(R.drawable.bt_search_doctor);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "doctor_more");
                Intent it = new Intent(getApplicationContext(),
                        ESearchMotherActivity.class);
                // Reads the token from the cached user at click time, so a user must be cached by
                // then.
                it.putExtra("token", SysCache.getUser().getToken());
                 it.putExtra("clienttype", "2");
                startActivity(it);
            }
        });
        group.setOnCheckedChangeListener(this);
        // Swiping to a page checks its radio button, which fires onCheckedChanged and so moves the
        // indicator as well; the setCurrentItem call made there targets the page already showing.
        pager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                case 0:
                    button0.setChecked(true);
                    break;
                case 1:
                    button1.setChecked(true);
                    break;
                case 2:
                    button2.setChecked(true);
                    break;
                case 3:
                    button3.setChecked(true);
                    break;
                default:
                    break;
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        // The adapter is attached only after both listeners are registered.
        adapter = new MDoctorPagerAdapter(this, getParams_2());
        pager.setAdapter(adapter);
    }
    
    /**
     * Maps the checked tab to the indicator's target x offset, which is the tab index times a
     * quarter of the window width. Integer division happens before the multiply, so a 1081 px
     * window gives 270 * 3 = 810 for the last tab. If no button is checked, the result is 0.
     */
    private float getCurrentCheckedRadioLeft() {  
        if (button0.isChecked()) {  
            return 0;  
        } else if (button1.isChecked()) {  
            return window_width / 4;  
        } else if (button2.isChecked()) {  
            return window_width / 4 * 2; 
        } else if (button3.isChecked()) { 
            return window_width / 4 * 3;  
        }  
        return 0;  
    }

    /**
     * This class starts no network task, so the three data callbacks have nothing to handle.
     */
    @Override
    protected void callBeforeDataBack(XtomNetTask netTask) {
        
    }

    @Override
    protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
        
    }

    @Override
    protected void callAfterDataBack(XtomNetTask netTask) {
        
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedid) {
        // Each branch logs its own analytics event, then translates the indicator from its
        // previous offset to the newly checked tab's offset in 50 ms. For example, going from tab
        // 0 to tab 2 on a 1080 px window moves it from 0 to 540. Fill-after keeps the image drawn
        // at the end point, because a TranslateAnimation does not change the view's real layout
        // position.
        AnimationSet animationSet = new AnimationSet(true);
        if (checkedid == R.id.radiobutton_0){
            MobclickAgent.onEvent(this, "doctor_guanzhu");
            TranslateAnimation translateAnimation = new TranslateAnimation(  
                    mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f,  
                    0f);  
            animationSet.addAnimation(translateAnimation);  
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true);  
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);  
            pager.setCurrentItem(0); 
        }else if (checkedid == R.id.radiobutton_1){
            MobclickAgent.onEvent(this, "doctor_fans");
            TranslateAnimation translateAnimation = new TranslateAnimation(  
                    mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f,  
                    0f);  
            animationSet.addAnimation(translateAnimation);  
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true);  
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);  
            pager.setCurrentItem(1); 
        }else if (checkedid == R.id.radiobutton_2){
            MobclickAgent.onEvent(this, "doctor_friends");
            TranslateAnimation translateAnimation = new TranslateAnimation(  
                    mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f,  
                    0f);  
            animationSet.addAnimation(translateAnimation);  
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true);  
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);  
            pager.setCurrentItem(2); 
        }else if (checkedid == R.id.radiobutton_3){
            MobclickAgent.onEvent(this, "doctor_distance");
            TranslateAnimation translateAnimation = new TranslateAnimation(  
                    mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f,  
                    0f);  
            animationSet.addAnimation(translateAnimation);  
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true);  
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);  
            pager.setCurrentItem(3); 
        }
        // Records the new offset only after the animation is built, so that this animation could
        // use the old value as its start point.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();  
    }
    
}
