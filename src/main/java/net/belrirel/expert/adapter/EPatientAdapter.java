/*
 * A list of patient questions for the doctor side. Each row shows the asker's avatar, nickname,
 * question text and a shortened ask time. An empty or null list draws BaseAdapter's empty view. A
 * row tap copies the question's fields into extras for EProblemActivity. Avatars load through
 * EServiceHallActivity's image worker, so the context must be that activity.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.EProblemActivity;
import net.belrirel.expert.EServiceHallActivity;
import net.belrirel.expert.entity.EProblemInfo;

/**
 * 我的病人
 */
public class EPatientAdapter extends BaseAdapter {
    
    private ArrayList<EProblemInfo> problems;
    private Context context;
    public EPatientAdapter(Context mContext,ArrayList<EProblemInfo> problems) {
        super(mContext);
        this.context = mContext;
        this.problems = problems;
    }

    /**
     * A null list counts as zero rows.
     */
    public int getCount() {
        return problems == null ? 0 : problems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Null and empty lists are treated alike here and in getView.
     */
    @Override
    public boolean isEmpty() {
        int i = problems == null ? 0 : problems.size();
        return i == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view =null;
        if (isEmpty()) {
            view = getEmptyView(parent);
        } else {
            ViewHolder3 holder3 = null;
            // A row and its holder are created only when none is recycled. Otherwise the holder
            // comes back from R.id.TAG.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.e_servicehall_item3, null);
                holder3 = new ViewHolder3();
                findView3(holder3, convertView);
                convertView.setTag(R.id.TAG, holder3);
            } else {
                holder3 = (ViewHolder3) convertView.getTag(R.id.TAG);
            }
            EProblemInfo problem = problems.get(position);
            setData3(holder3, problem);
            // The current question is re-tagged on each bind, so a recycled row opens the question
            // it now displays.
            convertView.setTag(R.id.button, problem);
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EProblemInfo problem = (EProblemInfo) v.getTag(R.id.button);
					Intent intent = new Intent(mContext,EProblemActivity.class);
					// Every field EProblemActivity receives is copied from the tapped question,
					// with none taken from adapter state.
					intent.putExtra("client_id", problem.getClient_id());
					intent.putExtra("doctor_id", problem.getDoctor_id());
					intent.putExtra("imgurl", problem.getImgurl());
					intent.putExtra("imgurlbig", problem.getImgurlbig());
					intent.putExtra("audiourl", problem.getAudiourl());
					intent.putExtra("content", problem.getContent());
					intent.putExtra("status", problem.getStatus());
					intent.putExtra("id", problem.getId());
					mContext.startActivity(intent);
				}
			});
            view = convertView;
        }
        return view;
    }

    
    /*
     * 医生端 患者咨询 Item3
     */
    private class ViewHolder3 {
        /*
         * 用户头像
         */
        private ImageView iv_avatar;
        /*
         * 用户名
         */
        private TextView tv_name;
        /*
         * 问题
         */
        private TextView tv_issue;
        /*
         * 时间
         */
        private TextView tv_time;
    }
    
    
    /**
     * Looks up the four row views once per inflated row, so rebinding needs no further lookups.
     */
    private void findView3(ViewHolder3 holder, View view) {
        holder.iv_avatar = (ImageView) view.findViewById(R.id.imageview);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_issue = (TextView) view.findViewById(R.id.tv_issue);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
    }
    
    private void setData3(ViewHolder3 holder3, EProblemInfo problem) {
        URL url;
        try {
            // The context is cast to EServiceHallActivity to reach its image worker, so any other
            // host throws ClassCastException.
            url = new URL(problem.getAvatar());
            ((EServiceHallActivity) mContext).imageWorker.loadImage(new BaseImageTask(holder3.iv_avatar, url, mContext));
        } catch (MalformedURLException e) {
            // A bad URL sets img_wu as the background, not the image.
            holder3.iv_avatar.setBackgroundResource(R.drawable.img_wu);
        }
        holder3.tv_name.setText(problem.getNickname());
        holder3.tv_issue.setText(problem.getContent());
        // Characters 5 to 15 are kept. For a "yyyy-MM-dd HH:mm:ss" string this gives "MM-dd
        // HH:mm". A string shorter than 16 characters throws StringIndexOutOfBoundsException.
        String time = problem.getAsk_time().substring(5, 16);
        holder3.tv_time.setText(time);
    }
    
}
