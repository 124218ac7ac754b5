/*
 * Extends User with expert-profile data parsed from the same JSON object the superclass reads.
 * Scalar fields are read first. Three optional arrays then fill the image, diploma, appraisal and
 * served-mother lists. A list stays null when its key is absent, and getters return these lists
 * directly.
 */
package net.belrirel.expert.entity;

import java.util.ArrayList;

import net.belrirel.model.entity.User;
import net.belrirel.mother.model.entity.MAppraiseInfo;
import net.belrirel.mother.model.entity.MSignMomInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public class EExpertInfo extends User {

	private ArrayList<EPicShow> images, diplomas;
	private String selfskills, istopic, isservice, isbuyservice ;
	private String distance;
	private ArrayList<MAppraiseInfo> apps;
	
	private ArrayList<MSignMomInfo> moms;

	/**
	 * Parsing runs in two try blocks with different failure rules.
	 */
	public EExpertInfo(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		if (jsonObject != null) {
			try {
				if (!jsonObject.isNull("selfskills")) {
					selfskills = jsonObject.getString("selfskills");
				}
				
				istopic = get(jsonObject, "istopic");
				isservice = get(jsonObject, "isservice");
				isbuyservice = get(jsonObject, "isbuyservice");
				distance = get(jsonObject, "distance");
			} catch (JSONException e) {
				// A JSONException in the scalar block is only printed. The fields after the
				// failing key stay null, and the constructor continues to the list parsing.
				e.printStackTrace();
			}
			
			try {
				// An array is read only if the key is present and its string form passes the
				// inherited isNull check.
				if (!jsonObject.isNull("imagelist") 
						&& !isNull(jsonObject.getString("imagelist"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imagelist");
					int size = jsonList.length();
					images = new ArrayList<EPicShow>();
					diplomas = new ArrayList<EPicShow>();
					for (int i = 0; i < size; i++) {
						JSONObject obj = jsonList.getJSONObject(i);
						EPicShow pic = new EPicShow(obj);
						// Images are split by keytype: "1" goes to images, "2" to diplomas, and
						// any other keytype is dropped. A list of three pictures typed 1, 2 and 5
						// gives one image and one diploma.
						if ("1".equals(pic.getKeytype())) {
							images.add(pic);
						}else if ("2".equals(pic.getKeytype())) {
							diplomas.add(pic);
						}
					}
					log_i(toString());
				}
				
				// 解析出专家评论 appraise
				if (!jsonObject.isNull("replycontent") 
						&& !isNull(jsonObject.getString("replycontent"))) {
					JSONArray jsonArray = jsonObject.getJSONArray("replycontent");

					apps = new ArrayList<MAppraiseInfo>();

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject obj = jsonArray.getJSONObject(i);

						MAppraiseInfo info = new MAppraiseInfo(obj);

						apps.add(info);
					}
				}
				
				// 服务孕妈 servicemothers
				if (!jsonObject.isNull("servicemothers") 
						&& !isNull(jsonObject.getString("servicemothers"))) {
					JSONArray jsonArray = jsonObject.getJSONArray("servicemothers");

					moms = new ArrayList<MSignMomInfo>();

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject obj = jsonArray.getJSONObject(i);

						MSignMomInfo info = new MSignMomInfo(obj);

						moms.add(info);
					}
				}
			} catch (JSONException e) {
				// In the list block any JSONException, including one raised by a nested
				// constructor, aborts the whole object.
				throw new DataParseException(e);
			}

		}
	}

	public ArrayList<MSignMomInfo> getMoms() {
		return moms;
	}

	public ArrayList<MAppraiseInfo> getApps() {
		return apps;
	}

	/**
	 * Overrides User's getter so the value parsed here is returned.
	 */
	@Override
	public String getIstopic() {
		return istopic;
	}

	@Override
	public String getIsservice() {
		return isservice;
	}

	@Override
	public String getDistance() {
		return distance;
	}

	public String getIsbuyservice() {
		return isbuyservice;
	}

	@Override
	public String toString() {
		return "EExpertInfo [images=" + images + ", diplomas=" + diplomas
				+ ", selfskills=" + selfskills + ", istopic=" + istopic
				+ ", isservice=" + isservice + ", distance=" + distance
				+ ", isbuyservice=" + isbuyservice + ", apps=" + apps
				+ ", moms=" + moms + "]";
	}

	public ArrayList<EPicShow> getImages() {
		return images;
	}

	public ArrayList<EPicShow> getDiplomas() {
		return diplomas;
	}

	/**
	 * The only setter; it replaces the whole diploma list, and images has no such setter.
	 */
	public void setDiplomas(ArrayList<EPicShow> diplomas) {
		this.diplomas = diplomas;
	}

	@Override
	public String getSelfskills() {
		return selfskills;
	}

}
