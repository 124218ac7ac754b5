/*
 * Shows a list of doctors, one row per User with avatar, name, department and level, hospital and
 * skills. getView reuses or inflates a row, fills it through setListener and stores the bound user
 * on the row, so one click listener reads the user back and opens that doctor's home page. Avatars
 * go through the hosting XtomActivity's image worker, so the context passed in must be an
 * XtomActivity.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;

import xtom.frame.XtomActivity;

/**
 * @function 专家列表adapter文件
 */
public class DoctorAdapter extends BaseAdapter{
    private ArrayList<User> users; // 存储具体的数据
    public DoctorAdapter(Context mContext, ArrayList<User> users) {
        super(mContext);
        this.users = users;
    }
    
    @Override
    public int getCount() {
        // No placeholder row: an empty list gives zero rows, and the list must not be null.
        return users.size();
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
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_doctor, null);
            holder = new ViewHolder();
            holder.img_avatar = (ImageView) convertView.findViewById(R.id.m_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.m_nickname);
            holder.deptandlevel = (TextView) convertView.findViewById(R.id.m_deptandlevel);
            holder.hospital = (TextView) convertView.findViewById(R.id.m_serviceinfo);
            holder.skills = (TextView) convertView.findViewById(R.id.m_starttime);
            convertView.setTag(R.id.TAG,holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.TAG);
        }
        
        final User user = users.get(position);
        setListener(holder,user);
        // The listener reads the user from this tag at click time, so a recycled row opens the
        // user most recently bound to it.
        convertView.setTag(R.id.action_settings, user);
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = (User) v.getTag(R.id.action_settings);
                Intent it = new Intent(mContext,MDoctorHomePageActivity.class);
                it.putExtra("client_id", user.getId());
                it.putExtra("keytype", "1");
                mContext.startActivity(it);
            }
        });
        return convertView;
    }
    
    private void setListener(ViewHolder holder,final User user){
        try {
            URL url = new URL(user.getAvatar());
            ((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(holder.img_avatar, url,mContext));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        holder.nickname.setText(user.getNickname());
        String level;
        // Levels longer than five characters are cut to their first five, e.g. a seven-character
        // level shows characters 0-4.
        if(user.getDoctorlevel().length()>5){
            level = user.getDoctorlevel().substring(0, 5);
        }else{
            level = user.getDoctorlevel();
        }
        // The text is shown as "department|level".
        holder.deptandlevel.setText(user.getDoctordept()+"|"+level);
        holder.hospital.setText(user.getDoctorhospital());
        if(user.getDoctorskills()==null||"".equals(user.getDoctorskills())){
            // INVISIBLE rather than GONE keeps the skills line's space, so rows with and without
            // skills keep the same layout.
            holder.skills.setVisibility(View.INVISIBLE);
        }else{
            holder.skills.setVisibility(View.VISIBLE);
            holder.skills.setText("擅长 : "+user.getDoctorskills());
        }
    }
    private static class ViewHolder{
        ImageView img_avatar;
        TextView nickname;
        TextView deptandlevel;
        TextView hospital;
        TextView skills;
    }
}
