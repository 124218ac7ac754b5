/*
 * Renders the doctor list and lets each row expand an inline panel of that doctor's service
 * packages. getView binds a User to a row through three view tags: the ViewHolder under R.id.TAG,
 * the User under R.id.action_settings for the row click, and the User as the plain tag, which is
 * used to find rows by doctor id. Tapping the contact button asks the owning fragment for the
 * doctor's services; upServicelist then fills the matching visible row's panel and stores that row
 * in showingview. getView hands back that saved row when its doctor scrolls back into view, so at
 * most one expanded panel exists at a time.
 */
package net.belrirel.mother.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.DoctorHomePageReplaceActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.DoctorServiceDetailActivity;
import net.belrirel.mother.MOnlineDoctorListFragment;

import xtom.frame.XtomFragment;
import xtom.frame.view.XtomListView;

/***
 * 专家列表适配器
 */
public class MOnlineDoctorAdapter extends BaseAdapter {
    /**
     * The row whose service panel is currently expanded, or null; set by upServicelist and cleared
     * by close_showview.
     */
    private View showingview;  //展示的View
    private ArrayList<User> doctors;
    private XtomListView listView;
    private MOnlineDoctorListFragment onlinefragment;

    public MOnlineDoctorAdapter(XtomFragment mFragment, ArrayList<User> users, XtomListView fatherView) {
        super(mFragment);
        this.doctors = users;
        this.listView = fatherView;
        // The cast requires the adapter to be built with a MOnlineDoctorListFragment; any other
        // fragment type throws ClassCastException here.
        this.onlinefragment = (MOnlineDoctorListFragment) mFragment;
    }

    @Override
    public int getCount() {
        int count = doctors == null ? 0 : doctors.size();
        // With null or empty data, getView is still called once for position 0, and it takes the
        // isEmpty branch.
        return count == 0 ? 1 : count; //没有数据时返回1，用来显示空视图
    }

    @Override
    public boolean isEmpty() {
        int count = doctors == null ? 0 : doctors.size();
        return count == 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns before any doctors.get call, so the single placeholder position never indexes
        // the empty list.
        if (isEmpty()) {
            return getEmptyView(parent);
        }
        if (convertView == null) {// 第一次填充View
            convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_onlinedoctor, null);
            ViewHolder holder = new ViewHolder();
            findView(holder, convertView);  //找到各个控件放到Holder里面
            convertView.setTag(R.id.TAG, holder);
        } else { //重复利用
            User muser = doctors.get(position);
            // Example: the expanded panel belongs to doctor "A" at position 3. getView(3, ...)
            // returns the saved showingview untouched, so the panel survives scrolling.
            // getView(10, convertView) where convertView was A's row inflates a fresh view
            // instead, so the expanded row is not rebound to another doctor.
            if (showingview != null) {
                User viewuser = (User) showingview.getTag();
                String show_user_id = viewuser.getId();
                if (show_user_id.equals(muser.getId())) {
                    log_w("get recodeplay_view newposition= " + position);
                    return showingview;
                }
                // The plain tag on a recycled row is always set, because every bound row gets
                // setTag(user) before it is returned.
                User olddocinfo = (User) convertView.getTag();
                if (olddocinfo.getId().equals(show_user_id)) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_onlinedoctor, null);
                    ViewHolder holder1 = new ViewHolder();
                    findView(holder1, convertView);  //找到各个控件放到Holder里面
                    convertView.setTag(R.id.TAG, holder1);
                    log_w("creat  newposition= " + position);
                }
            }
        }
        ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);//重用的话 直接拿Holder
        User user = doctors.get(position);
        setData(holder, user, position);
        // The click listener reads the user back from the view, not from the captured variable, so
        // a reused row opens the doctor it currently shows.
        convertView.setTag(R.id.action_settings, user);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = (User) v.getTag(R.id.action_settings);
                Intent intent = new Intent(mContext, DoctorHomePageReplaceActivity.class);
                intent.putExtra("client_id", user.getId());
                intent.putExtra("keytype", "1");
                mContext.startActivity(intent);
            }
        });
        // The plain tag is what showingview, the reuse check and upServicelist compare by id, so
        // it must be set on every row returned.
        convertView.setTag(user);

        return convertView;
    }

    private void setData(ViewHolder holder, User user, int position) {
        holder.name.setText(user.getNickname());
        // Only the exact string "0" hides the badge; null or any other value shows it. The same
        // holds for groupflag below.
        if ("0".equals(user.getDoctorflag())) {
            holder.renzheng.setVisibility(View.GONE);
        } else {
            holder.renzheng.setVisibility(View.VISIBLE);
        }
        if ("0".equals(user.getGroupflag())) {//是否加入24小时小组  “1”是  没有加就不显示24小时标识
            holder.ic_24hdoctor.setVisibility(View.GONE);
        } else {
            holder.ic_24hdoctor.setVisibility(View.VISIBLE);
        }
        holder.hospital.setText(user.getDoctorhospital());
        holder.department.setText(user.getDoctordept());
        // loadPic reads the user back from this tag, so the tag must be set before loadPic is
        // called.
        holder.avatar.setTag(R.id.button, user);
        loadPic(holder, user, position);  //加载头像的图片
        // The button carries its row holder as the plain tag and its user under R.id.button, and
        // lx_btnListener reads both.
        holder.lxbtn.setTag(holder);
        holder.lxbtn.setTag(R.id.button, user);
        holder.lxbtn.setOnClickListener(lx_btnListener);
    }

    /***
     * 加载图片
     *
     * @param holder
     * @param user
     * @param position
     */
    private void loadPic(ViewHolder holder, User user, int position) {
        User tagUser = ((User) holder.avatar.getTag(R.id.button));
        URL url = null;
        try {
            url = new URL(tagUser.getAvatar());
            BaseImageTask task = new BaseImageTask(holder.avatar, url, mContext, listView);
            // The image task is queued on the list view keyed by position, so the list view
            // performs the load.
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            // On a malformed avatar URL, any bitmap left from a recycled row is cleared and the
            // launcher icon is shown as the background instead.
            holder.avatar.setImageBitmap(null);
            holder.avatar.setBackgroundResource(R.drawable.ic_launcher);
        }
    }

    /***
     * 映射View
     *
     * @param holder
     * @param view
     */
    private void findView(ViewHolder holder, View view) {
        holder.avatar = (ImageView) view.findViewById(R.id.imageview);  //头像
        holder.name = (TextView) view.findViewById(R.id.m_textview_1);  //姓名
        holder.renzheng = (ImageView) view.findViewById(R.id.renzheng);  //认证状态
        holder.ic_24hdoctor = (ImageView) view.findViewById(R.id.ic_24hdoctor); //24小时医生
        holder.hospital = (TextView) view.findViewById(R.id.m_textview_2);//医院模块
        holder.department = (TextView) view.findViewById(R.id.m_textview_3); //科室模块
        holder.lxbtn = (Button) view.findViewById(R.id.lxbtn);  //联系他按钮
        holder.fuwulistrel = (RelativeLayout) view.findViewById(R.id.fuwulistrel);
        holder.lingallery = (LinearLayout) view.findViewById(R.id.lingallery);
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        ImageView renzheng;
        TextView hospital;
        TextView department;
        ImageView ic_24hdoctor;
        Button lxbtn;
        RelativeLayout fuwulistrel;
        LinearLayout lingallery;
    }

    /***
     * 联系他按钮
     */
    private View.OnClickListener lx_btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "lxta");
            ViewHolder holder = (ViewHolder) v.getTag();
            // Only acts while this row's panel is hidden, so tapping an already expanded row does
            // nothing. It requests the service list, then collapses any other open panel so that
            // only the new one can be shown.
            if (holder.fuwulistrel.getVisibility() == View.GONE) {
                User muser = (User) v.getTag(R.id.button);
                onlinefragment.getServiceInfo(muser.getId());
                close_showview();
            }
        }
    };
    private View.OnClickListener service_btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the EExpertServiceInfo attached by getview. It opens the package detail
            // with the package id, its doctor id and the logged-in user's id.
            EExpertServiceInfo eserviceInfo = (EExpertServiceInfo) v.getTag();
            if (eserviceInfo != null) {
                MobclickAgent.onEvent(mContext, "service_onlinedoctor");
                Intent intent = new Intent(mContext, DoctorServiceDetailActivity.class);
                intent.putExtra("packshow_id", eserviceInfo.getId());
                intent.putExtra("client_id", eserviceInfo.getDoctor_id());
                intent.putExtra("mother_id", SysCache.getUser().getId());
                mContext.startActivity(intent);

            }
        }
    };

    public void upServicelist(String doctor_id, ArrayList<EExpertServiceInfo> servicelist) {
        int visiblePosition = listView.getFirstVisiblePosition();  //得到第一个可见view的position
        int lastPosition = listView.getLastVisiblePosition();//得到最后的可见view的position
        log_w("visiblePosition =" + visiblePosition + ",lastPosition=" + lastPosition);
        // A null or empty list leaves the current rows and showingview unchanged.
        if (servicelist == null || servicelist.size() == 0) {
            return;
        } else {
            int num = 0;
            for (int i = visiblePosition; i <= lastPosition; i++) {
                // Child views are indexed from the first visible row. Example: visible positions 5
                // to 8 map to children 0 to 3. A doctor who has scrolled off screen is not found,
                // and nothing is shown.
                int j = i - visiblePosition;
                View mview = listView.getChildAt(j);
                User docinfo = (User) mview.getTag();
                if (docinfo.getId().equals(doctor_id)) {
                    ViewHolder mHolder = (ViewHolder) mview.getTag(R.id.TAG);
                    // The panel is cleared first, so repeated replies for the same doctor do not
                    // stack buttons.
                    mHolder.lingallery.removeAllViews();
                    for (EExpertServiceInfo temp : servicelist) {
                        String type = temp.getPacktype();
                        // Only package types "1" and "2" become buttons. Other types are skipped
                        // and do not count toward num.
                        if ("1".equals(type) || "2".equals(type)) {
                            View addview = getview(temp);
                            mHolder.lingallery.addView(addview);
                            num++;
                        }
                    }
                    // The panel is opened and remembered only if at least one button was added. A
                    // list with no type 1 or 2 entries leaves the panel hidden.
                    if (num > 0) {
                        mHolder.fuwulistrel.setVisibility(View.VISIBLE);
                        showingview = mview;
                    }
                    break;
                }
            }
        }
    }

    private View getview(EExpertServiceInfo serviceInfo) {
        View mview = LayoutInflater.from(mContext).inflate(R.layout.m_onlinedoctor_btn, null);
        RelativeLayout btnrel = (RelativeLayout) mview.findViewById(R.id.btnrel);
        ImageView img = (ImageView) mview.findViewById(R.id.img);
        TextView text_money = (TextView) mview.findViewById(R.id.text_money);
        TextView text_type = (TextView) mview.findViewById(R.id.text_type);
        String packetType = serviceInfo.getPacktype();
        if ("1".equals(packetType)) { //电话
            img.setImageResource(R.drawable.online_tel);
            text_type.setText(R.string.m_tel_zixun);
        } else if ("2".equals(packetType)) {//文字
            img.setImageResource(R.drawable.online_tuwen);
            text_type.setText(R.string.m_txt_zixun);
        }
        StringBuilder text = new StringBuilder();
        String fee = serviceInfo.getNeedfee();
        String num = serviceInfo.getTotalcount();
        // The fee loses its last three characters, and the count is appended. Example: needfee
        // "30.00" and totalcount "5" give "30元/5次".
        text.append(fee.substring(0, fee.length() - 3));
        text.append("元/");
        text.append(num);
        text.append("次");
        text_money.setText(text.toString());

        btnrel.setTag(serviceInfo);
        btnrel.setOnClickListener(service_btnListener);
        return mview;
    }

    /**
     * Hides the remembered row's panel and forgets it; does nothing when no panel is open.
     */
    private void close_showview() {
        if (showingview != null) {
            ViewHolder mHolder = (ViewHolder) showingview.getTag(R.id.TAG);
            mHolder.fuwulistrel.setVisibility(View.GONE);
            showingview = null;
        }
    }
}
