package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One body-fat reading, a row of weight_info. Weight and skeleton are kg; fat, wet (water) and
 * muscle are percent; entrails_fat is the visceral fat level; calorie the basal metabolism in kcal.
 * Time is epoch milliseconds. Flag 0 = claimed by (user_type, user_id), 1 = unclaimed candidate,
 * 2 = no member matched. Fat and calorie of 0 or 0xFFFF mean the scale could not measure them.
 */
public class BodyFat implements Serializable {

	private static final long serialVersionUID = -3418377862617493218L;

	/** Timestamp format of the server's readings (gen_timestamp). */
	public static final String JSON_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	public int _id;
	public int user_id;
	public int user_type;
	public int is_upload;
	public int flag;
	public int age;
	public int sex;
	public double weight;
	public double fat;
	public double wet;
	public double skeleton;
	public double muscle;
	public double entrails_fat;
	public double calorie;
	public double bmi;
	public long time;

	public BodyFat() {
	}

	public BodyFat(int _id, int age, int sex, int user_id, int user_type,
			double weight, double fat, double wet, double skeleton,
			double muscle, double entrails_fat, double calorie, double bmi,
			long time, int is_upload, int flag) {
		this._id = _id;
		this.age = age;
		this.sex = sex;
		this.user_id = user_id;
		this.user_type = user_type;
		this.weight = weight;
		this.fat = fat;
		this.wet = wet;
		this.skeleton = skeleton;
		this.muscle = muscle;
		this.entrails_fat = entrails_fat;
		this.calorie = calorie;
		this.bmi = bmi;
		this.time = time;
		this.is_upload = is_upload;
		this.flag = flag;
	}

	/**
	 * A reading as the server sends it (the keys RecordAnalysisActivity.generateBodyFat reads). It
	 * is the server's, so it counts as claimed (flag 0) and uploaded.
	 */
	public BodyFat(JSONObject obj) throws JSONException {
		bmi = obj.getDouble("bmi");
		calorie = obj.getDouble("calorie");
		fat = obj.getDouble("fat");
		flag = 0;
		time = TimeUtil.string2Long(obj.getString("gen_timestamp"), JSON_TIME_PATTERN);
		is_upload = 1;
		muscle = obj.getDouble("muscle");
		skeleton = obj.getDouble("bones");
		weight = obj.getDouble("weight");
		wet = obj.getDouble("wet");
		entrails_fat = obj.getDouble("visceral_fat");
		user_id = obj.getInt("owner");
		user_type = obj.getInt("owner_type");
	}

	/**
	 * The upload form, with the same keys that BodyFat(JSONObject) reads back.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("bmi", bmi);
		obj.put("calorie", calorie);
		obj.put("fat", fat);
		obj.put("gen_timestamp", TimeUtil.long2String(time, JSON_TIME_PATTERN));
		obj.put("muscle", muscle);
		obj.put("bones", skeleton);
		obj.put("weight", weight);
		obj.put("wet", wet);
		obj.put("visceral_fat", entrails_fat);
		obj.put("owner", user_id);
		obj.put("owner_type", user_type);
		return obj;
	}

	public int get_id() {
		return _id;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getUser_type() {
		return user_type;
	}


	public void setIs_upload(int is_upload) {
		this.is_upload = is_upload;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getAge() {
		return age;
	}


	public double getWeight() {
		return weight;
	}

	public double getFat() {
		return fat;
	}

	public double getWater() {
		return wet;
	}

	public double getBone() {
		return skeleton;
	}

	public double getMuscle() {
		return muscle;
	}


	public double getCalorie() {
		return calorie;
	}

	public double getBmi() {
		return bmi;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "BodyFat [_id=" + _id + ", user_id=" + user_id + ", user_type="
				+ user_type + ", is_upload=" + is_upload + ", flag=" + flag
				+ ", age=" + age + ", sex=" + sex + ", weight=" + weight
				+ ", fat=" + fat + ", wet=" + wet + ", skeleton=" + skeleton
				+ ", muscle=" + muscle + ", entrails_fat=" + entrails_fat
				+ ", calorie=" + calorie + ", bmi=" + bmi + ", time=" + time
				+ "]";
	}
}
