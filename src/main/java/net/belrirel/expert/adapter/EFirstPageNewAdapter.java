package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.belrirel.ContactsActivity;
import net.belrirel.GuanzhuDyActivity;
import net.belrirel.NoticeActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.expert.EApplyTrackListActivity;
import net.belrirel.expert.EDoctorSurgery;
import net.belrirel.expert.EMotherConsultActivity;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.EPatientListActivity;
import net.belrirel.expert.EServiceActivity;
import net.belrirel.expert.EServiceForMotherActivity;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.model.entity.User;

/**
 * <p/>
 * 工作台
 */
public class EFirstPageNewAdapter extends BaseAdapter {

    private User user;
    private FirPagDBClient mClient;
    private FirPagCount count_huanzhe;
    private FirPagCount count_fans;
    private Integer zixun = 0, pingjia = 0, zhenhou = 0, notice = 0, dongtai = 0;
    private String mDyCount;

    public EFirstPageNewAdapter(Context mContext, User user) {
        super(mContext);
        this.user = user;
        mClient = FirPagDBClient.get(mContext.getApplicationContext());
    }

    public void setDycount(String mDycount) {
        this.mDyCount = mDycount;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getFirCount() {
        return zixun + pingjia + zhenhou + notice + dongtai;
    }

    @Override
    public int getCount() {
        return 9;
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
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1 || position == 6) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.e_listitem_firstpage, null);
                holder = new ViewHolder();
                findView(convertView, holder);
                convertView.setTag(R.id.TAG, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.TAG);
            }
            setData(holder, user);
        } else if (type == 1) {
            ViewHolder1 holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_doctorall, null);
                holder = new ViewHolder1();
                findView1(convertView, holder);
                convertView.setTag(R.id.TAG, holder);
            } else {
                holder = (ViewHolder1) convertView.getTag(R.id.TAG);
            }
            setData1(holder, position, convertView);
        } else if (type == 2) {
            ViewHolder1 holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_doctorall_1, null);
                holder = new ViewHolder1();
                findView1(convertView, holder);
                convertView.setTag(R.id.TAG, holder);
            } else {
                holder = (ViewHolder1) convertView.getTag(R.id.TAG);
            }
            setData1(holder, position, convertView);
        }
        return convertView;
    }

    private void setData(ViewHolder holder, User user) {
        holder.count.setText(user.getPatientcount() == null ? "0"
                : user.getPatientcount());
        count_huanzhe = mClient.select("sys", "16");
        if (count_huanzhe == null || "0".equals(count_huanzhe.getCount())) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        holder.layout.setTag(R.id.authorrule, user);
        holder.layout.setTag(R.id.button_infor, holder);
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "message_huanzhe");
                ViewHolder holder = (ViewHolder) v.getTag(R.id.button_infor);
                holder.icon.setVisibility(View.INVISIBLE);
                Intent it = new Intent(mContext, EPatientListActivity.class);
                it.putExtra("doctor_id", SysCache.getUser().getId());
                mContext.startActivity(it);
                updateCount(count_huanzhe);
            }
        });

        holder.count1.setText(user.getFanscount() == null ? "0" : user
                .getFanscount());
        count_fans = mClient.select("sys", "12");
        if (count_fans == null || "0".equals(count_fans.getCount())) {
            holder.icon1.setVisibility(View.INVISIBLE);
        } else {
            holder.icon1.setVisibility(View.VISIBLE);
        }
        holder.layout1.setTag(R.id.action_settings, user);
        holder.layout1.setTag(R.id.button, holder);
        holder.layout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = (User) v.getTag(R.id.action_settings);
                MobclickAgent.onEvent(mContext, "message_fans");

                ViewHolder holder = (ViewHolder) v.getTag(R.id.button);
                holder.icon1.setVisibility(View.INVISIBLE);
                Intent it = new Intent(mContext, ContactsActivity.class);
                it.putExtra("keyid", user.getId());
                it.putExtra("keytype", "2");
                mContext.startActivity(it);
                updateCount(count_fans);
            }
        });

        holder.count2
                .setText(user.getViewcount() == null ? "0" : user.getViewcount());
        holder.icon2.setVisibility(View.INVISIBLE);
        holder.layout2.setTag(R.id.authortype, user);
        holder.layout2.setTag(R.id.button_exit, holder);
        holder.layout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = (User) v.getTag(R.id.authortype);
                MobclickAgent.onEvent(mContext, "message_guanzhu");

                ViewHolder holder = (ViewHolder) v.getTag(R.id.button_exit);
                holder.icon2.setVisibility(View.INVISIBLE);
                Intent it = new Intent(mContext, ContactsActivity.class);
                it.putExtra("keyid", user.getId());
                it.putExtra("keytype", "1");
                mContext.startActivity(it);
            }
        });
    }

    private void updateCount(FirPagCount count) {
        if (count != null) {
            count.setCount("0");
            mClient.update(count);
        }
    }

    private void setData1(ViewHolder1 holder, int position, View conView) {
        String count = "0";
        switch (position) {
            case 1:
                ArrayList<FirPagCount> counts = mClient.selectForConsult();
                int count_consult = 0;
                if (counts != null) {
                    for (int i = 0; i < counts.size(); i++) {
                        count_consult = count_consult + Integer.parseInt(counts.get(i).getCount());
                    }
                }
                zixun = count_consult;

                holder.icon.setBackgroundResource(R.drawable.e_firstpage_zixun);
                holder.text_name.setText("妈咪咨询");
                if (count_consult == 0) {
                    holder.text_count.setVisibility(View.GONE);
                } else {
                    holder.text_count.setVisibility(View.VISIBLE);
                    if (count_consult > 99) {
                        holder.text_count.setText("99+");
                    } else {
                        holder.text_count.setText(String.valueOf(count_consult));
                    }
                }
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext,
                                EMotherConsultActivity.class);
                        mContext.startActivity(it);
                    }
                });
                break;
            case 2:
                String type = "sys";
                String id = "7";
                FirPagCount firPagCount_pingjia = mClient.select(type, id);
                count = firPagCount_pingjia == null ? "0" : firPagCount_pingjia.getCount();
                pingjia = Integer.parseInt(count);
                holder.icon.setBackgroundResource(R.drawable.e_firstpage_pingjia);
                holder.text_name.setText("妈咪评价");
                if ("0".equals(count)) {//如果为0时，设置消失，否则设置显示
                    holder.text_count.setVisibility(View.INVISIBLE);
                } else {
                    holder.text_count.setVisibility(View.VISIBLE);
                    if (pingjia > 99) {
                        holder.text_count.setText("99+");
                    } else {
                        holder.text_count.setText(count);
                    }
                }
                conView.setTag(firPagCount_pingjia);
                conView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext,
                                EMotherPingJiaActivity.class);
                        it.putExtra("client_id", user.getId());
                        mContext.startActivity(it);
                        FirPagCount count = (FirPagCount) v.getTag();
                        updateCount(count);
                    }
                });
                break;
            case 3:
                type = "sys";
                id = "14";
                FirPagCount firPagCount_zhenhou = mClient.select(type, id);
                count = firPagCount_zhenhou == null ? "0" : firPagCount_zhenhou.getCount();
                log_i("count2 = " + count);
                zhenhou = Integer.parseInt(count);
                holder.icon.setBackgroundResource(R.drawable.e_firstpage_genzong);
                holder.text_name.setText("诊后跟踪申请");
                if ("0".equals(count)) {
                    holder.text_count.setVisibility(View.INVISIBLE);
                } else {
                    holder.text_count.setVisibility(View.VISIBLE);
                    if (zhenhou > 99) {
                        holder.text_count.setText("99+");
                    } else {
                        holder.text_count.setText(count);
                    }
                }
                conView.setTag(firPagCount_zhenhou);
                conView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext,
                                EApplyTrackListActivity.class);
                        mContext.startActivity(it);
                        FirPagCount count = (FirPagCount) v.getTag();
                        updateCount(count);
                    }
                });
                break;
            case 4:
                type = "sys";
                id = "1";
                FirPagCount firPagCount_sys = mClient.select(type, id);
                count = firPagCount_sys == null ? "0" : firPagCount_sys.getCount();
                notice = Integer.parseInt(count);
                holder.icon.setBackgroundResource(R.drawable.e_firstpage_notice);
                holder.text_name.setText("系统通知");
                if ("0".equals(count)) {
                    holder.text_count.setVisibility(View.INVISIBLE);
                } else {
                    holder.text_count.setVisibility(View.VISIBLE);
                    if (notice > 99) {
                        holder.text_count.setText("99+");
                    } else {
                        holder.text_count.setText(count);
                    }
                }
                conView.setTag(firPagCount_sys);
                conView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, NoticeActivity.class);
                        it.putExtra("keytype", "1");
                        mContext.startActivity(it);
                        FirPagCount count = (FirPagCount) v.getTag();
                        updateCount(count);
                    }
                });
                break;
            case 5:
                holder.icon.setBackgroundResource(R.drawable.e_firstpage_notice);
                holder.text_name.setText("关注动态");
                try {
                    dongtai = Integer.parseInt(mDyCount);
                    if (dongtai > 0) {
                        holder.text_count.setVisibility(View.VISIBLE);
                        if (dongtai > 99) {
                            holder.text_count.setText("99+");
                        } else {
                            holder.text_count.setText(mDyCount);
                        }
                    } else {
                        holder.text_count.setVisibility(View.INVISIBLE);
                    }
                } catch (NumberFormatException e) {
                    dongtai = 0;
                    holder.text_count.setVisibility(View.INVISIBLE);
                    log_w("mDyCount error");
                }

                conView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewHolder1 holder = (ViewHolder1) v.getTag(R.id.TAG);
                        holder.text_count.setVisibility(View.INVISIBLE);
                        Intent it = new Intent(mContext, GuanzhuDyActivity.class);
                        mContext.startActivity(it);
                        mDyCount = "0";
                    }
                });
                break;
            case 6:
                holder.icon.setBackgroundResource(R.drawable.e_firstpage_service);
                holder.text_name.setText("我提供的医生服务");
                holder.text_count.setVisibility(View.INVISIBLE);
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "message_myservice");
                        Intent it = new Intent(mContext, EServiceActivity.class);
                        it.putExtra("token", user.getToken());
                        it.putExtra("client_id", user.getId());
                        mContext.startActivity(it);
                    }
                });
                break;
            case 7:
                holder.icon.setBackgroundResource(R.drawable.e_firstpage_time);
                holder.text_name.setText("门诊时间");
                holder.text_count.setVisibility(View.INVISIBLE);
                conView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "message_menzhen");
                        Intent it = new Intent(mContext, EDoctorSurgery.class);
                        mContext.startActivity(it);
                    }
                });
                break;
            case 8:
                holder.icon.setBackgroundResource(R.drawable.e_firstpage_servicerecord);
                holder.text_name.setText("服务记录");
                holder.text_count.setVisibility(View.INVISIBLE);
                conView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "message_recrod");
                        Intent it = new Intent(mContext, EServiceForMotherActivity.class);
                        it.putExtra("doctor_id", user.getId());
                        mContext.startActivity(it);
                    }
                });
                break;
        }
    }

    private void findView(View convertView, ViewHolder holder) {
        holder.layout = (LinearLayout) convertView
                .findViewById(R.id.e_layout1);
        holder.count = (TextView) convertView.findViewById(R.id.e_textview1);
        holder.icon = (ImageView) convertView.findViewById(R.id.e_textview2);
        holder.layout1 = (LinearLayout) convertView
                .findViewById(R.id.e_layout2);
        holder.count1 = (TextView) convertView.findViewById(R.id.e_textview3);
        holder.icon1 = (ImageView) convertView.findViewById(R.id.e_textview4);
        holder.layout2 = (LinearLayout) convertView
                .findViewById(R.id.e_layout3);
        holder.count2 = (TextView) convertView.findViewById(R.id.e_textview5);
        holder.icon2 = (ImageView) convertView.findViewById(R.id.e_textview6);
    }

    private void findView1(View convertView, ViewHolder1 holder) {
        holder.layout = (LinearLayout) convertView
                .findViewById(R.id.layout);
        holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
        holder.text_name = (TextView) convertView.findViewById(R.id.textview);
        holder.text_count = (TextView) convertView
                .findViewById(R.id.m_messcount);
    }

    private static class ViewHolder {
        LinearLayout layout;
        TextView count;
        ImageView icon;
        LinearLayout layout1;
        TextView count1;
        ImageView icon1;
        LinearLayout layout2;
        TextView count2;
        ImageView icon2;
    }

    private static class ViewHolder1 {
        LinearLayout layout;
        ImageView icon;
        TextView text_name;
        TextView text_count;
    }
}
