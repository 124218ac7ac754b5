/*
 * Turns a list of User doctor records into list rows showing name, badges, hospital, skills,
 * department and level, distance and avatar. getCount reports one row for a null or empty list so
 * getView can return the base adapter's empty view; otherwise each row is inflated once, its child
 * views are cached in a ViewHolder tagged on the row, and the row is refilled by setData, which
 * calls loadPic. Each row also carries its User as a second tag, which the click handler reads
 * back to open a doctor home page or to return the chosen doctor to an MDoctorByHospital caller.
 */
package net.belrirel.mother.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.DoctorHomePage_24hActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorByHospital;
import net.belrirel.mother.MDoctorHomePageActivity;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class MDoctorAdapter extends BaseAdapter {

    private ArrayList<User> doctors;
    /**
     * Only tested against null: any non-null value shows the distance text.
     */
    private String isNear = null;
    /**
     * Only compared with "0", and only when keytype is "8"; null, as left by the shorter
     * constructors, takes the return-result branch.
     */
    private String isback = null;
    private XtomImageWorker imageWorker;
    /**
     * Decides how avatar loads are scheduled: an XtomListView queues them per position, any other
     * list view goes through imageWorker.
     */
    private ListView mListView;
    /**
     * "8" makes a row click either open a home page or hand the doctor back to the calling
     * activity, depending on isback.
     */
    private String keytype;
    public User user;

    /**
     * keytype and isback stay null, so clicks always open a home page.
     */
    public MDoctorAdapter(Context context, ArrayList<User> doctors, ListView mListview, String isNear) {
        super(context);
        this.doctors = doctors;
        this.mListView = mListview;
        this.isNear = isNear;
        imageWorker = new XtomImageWorker(context);
    }

    public MDoctorAdapter(Context context, ArrayList<User> doctors, ListView mListview, String isNear, String keytype) {
        super(context);
        this.doctors = doctors;
        this.mListView = mListview;
        this.isNear = isNear;
        imageWorker = new XtomImageWorker(context);
        this.keytype = keytype;
    }

    /**
     * With keytype "8", isback "0" keeps the home-page behaviour; any other value returns the
     * selection.
     */
    public MDoctorAdapter(Context context, ArrayList<User> doctors, ListView mListview, String isNear, String keytype,
            String isback) {
        super(context);
        this.doctors = doctors;
        this.mListView = mListview;
        this.isNear = isNear;
        imageWorker = new XtomImageWorker(context);
        this.keytype = keytype;
        this.isback = isback;
    }

    @Override
    public int getCount() {
        int count = doctors == null ? 0 : doctors.size();
        // An empty list still yields one row, the empty view: 0 doctors gives 1, 3 doctors give 3.
        return count == 0 ? 1 : count;
    }

    @Override
    public boolean isEmpty() {
        int count = doctors == null ? 0 : doctors.size();
        // Unlike getCount, reports true for both a null and an empty list, which getView uses to
        // choose the empty view.
        return count == 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows reach their User through the view tag, not through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View resultView = null;
        if (isEmpty()) { // 没有数据的时候
            resultView = getEmptyView(parent);
        } else {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_doctor, null);
                viewHolder = new ViewHolder();
                findView(viewHolder, convertView);
                // The holder and the User sit under two different tag keys, R.id.TAG and
                // R.id.button, so neither overwrites the other.
                convertView.setTag(R.id.TAG, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.TAG);
            }
            final User user = doctors.get(position);
            setData(viewHolder, user, position);
            // The listener reads the User from the tag at click time, so a recycled row always
            // acts on the doctor it currently shows.
            convertView.setTag(R.id.button, user);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    final User user = (User) view.getTag(R.id.button);
                    if ("8".equals(keytype)) {
                        if ("0".equals(isback)) {
                            // A doctor whose id is "1" opens DoctorHomePage_24hActivity; every
                            // other id opens MDoctorHomePageActivity, both with keytype "1".
                            if (!"1".equals(user.getId())) {
                                Intent i = new Intent(mContext, MDoctorHomePageActivity.class); // 主页
                                i.putExtra("client_id", user.getId());
                                i.putExtra("keytype", "1");
                                mContext.startActivity(i);
                            } else {
                                Intent i = new Intent(mContext, DoctorHomePage_24hActivity.class); // 主页
                                i.putExtra("client_id", user.getId());
                                i.putExtra("keytype", "1");
                                mContext.startActivity(i);
                            }

                        } else {
                            // 选中医生后把结果返回给上一页
                            Intent intent = new Intent();
                            // The context must be an MDoctorByHospital here, or the casts below
                            // throw ClassCastException; the caller receives the nickname as
                            // "backdata" and the id as "id".
                            intent.putExtra("backdata", user.getNickname());
                            intent.putExtra("id", user.getId());
                            ((MDoctorByHospital) mContext).setResult(Activity.RESULT_OK, intent);
                            ((MDoctorByHospital) mContext).finish();
                        }

                    } else {
                        // Same routing as the keytype "8", isback "0" case.
                        if (!"1".equals(user.getId())) {
                            Intent i = new Intent(mContext, MDoctorHomePageActivity.class); // 主页
                            i.putExtra("client_id", user.getId());
                            i.putExtra("keytype", "1");
                            mContext.startActivity(i);
                        } else {
                            Intent i = new Intent(mContext, DoctorHomePage_24hActivity.class); // 主页
                            i.putExtra("client_id", user.getId());
                            i.putExtra("keytype", "1");
                            mContext.startActivity(i);
                        }
                    }

                }
            });
            resultView = convertView;
        }
        return resultView;
    }

    private void setData(ViewHolder viewHolder, User user, int location) {
        viewHolder.name.setText(user.getNickname());
        // Visibility is set in both branches because recycled rows keep whatever the previous
        // doctor left.
        if ("1".equals(user.getIstopic())) {
            viewHolder.attestation.setVisibility(View.VISIBLE);// 专家认证
        } else {
            viewHolder.attestation.setVisibility(View.GONE);// 专家认证
        }

        // Id "1" hides the department line and the 24h icon and fills hospital and skills from
        // string resources instead of user fields.
        if ("1".equals(user.getId())) {
            viewHolder.deptandlevel.setVisibility(View.GONE);
            viewHolder.img_24hdoctor.setVisibility(View.GONE);
            viewHolder.hospital.setText(mContext.getString(R.string.m_doctor_infor));
            viewHolder.skills.setText("擅长 :" + mContext.getString(R.string.m_doctor_skills));

        } else {
            // The two branches differ only in the 24h icon; for example a department of "A" and a
            // level of "B" show as "A|B", and a null value shows as "null".
            if ("1".equals(user.getIsservice())) {
                viewHolder.img_24hdoctor.setVisibility(View.VISIBLE);
                viewHolder.hospital.setText(user.getDoctorhospital());
                viewHolder.skills.setText("擅长 :" + user.getDoctorskills());
                viewHolder.deptandlevel.setVisibility(View.VISIBLE);
                viewHolder.deptandlevel.setText("" + user.getDoctordept() + "|" + user.getDoctorlevel());

            } else {
                viewHolder.img_24hdoctor.setVisibility(View.GONE);
                viewHolder.hospital.setText(user.getDoctorhospital());

                viewHolder.skills.setText("擅长 :" + user.getDoctorskills());

                viewHolder.deptandlevel.setVisibility(View.VISIBLE);
                viewHolder.deptandlevel.setText("" + user.getDoctordept() + "|" + user.getDoctorlevel());
            }
        }

        if (isNear == null) {
            viewHolder.distance.setVisibility(View.GONE);

        } else {
            viewHolder.distance.setVisibility(View.VISIBLE);

        }
        // The text is set even when hidden, so toggling isNear needs no rebind of the value.
        viewHolder.distance.setText(user.getDistance() + "km");
        loadPic(viewHolder, user, location);// 加载图片
    }

    /**
     * 加载图片
     * 
     * @param viewHolder
     * @param user
     * @param location
     */
    private void loadPic(ViewHolder viewHolder, User user, int location) {
        URL url;
        try {
            // A malformed avatar string throws MalformedURLException and falls through to clearing
            // the image.
            url = new URL(user.getAvatar());
            XtomImageTask baseTask = new BaseImageTask(viewHolder.mImageView, url, mContext, mListView, "0");
            // XtomListView queues the task under this row's position, so the list view controls
            // when it runs.
            if (mListView instanceof XtomListView) {
                ((XtomListView) mListView).addTask(location, 0, baseTask);
            } else {
                imageWorker.loadImage(baseTask);
            }
        } catch (MalformedURLException e) {
            // Clearing the bitmap keeps a recycled row from showing the previous doctor's avatar.
            viewHolder.mImageView.setImageBitmap(null);

        }

    }

    /**
     * 绑定view
     * 
     * @param viewHolder
     * @param convertView
     */
    private void findView(ViewHolder viewHolder, View convertView) {

        // Runs once per inflated row; later binds reuse these references from the holder.
        viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
        viewHolder.name = (TextView) convertView.findViewById(R.id.m_textview_1);
        viewHolder.attestation = (ImageView) convertView.findViewById(R.id.m_imageview_0);
        viewHolder.img_24hdoctor = (ImageView) convertView.findViewById(R.id.m_imageview_1);
        viewHolder.deptandlevel = (TextView) convertView.findViewById(R.id.m_textview_4);
        viewHolder.hospital = (TextView) convertView.findViewById(R.id.m_textview_2);
        viewHolder.distance = (TextView) convertView.findViewById(R.id.m_textview_5);
        viewHolder.skills = (TextView) convertView.findViewById(R.id.m_textview_3);
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private static class ViewHolder {
        ImageView mImageView;
        TextView name;
        ImageView attestation;
        ImageView img_24hdoctor;
        TextView deptandlevel;
        TextView distance;
        TextView hospital;
        TextView skills;
    }

}
