package com.cymetro.wankasportwristlet.entity;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One reading of the scale, 32 bytes; the scale sends them in blocks of data type 0x04 (at most 7
 * per block). Member type, id, sex and age are those of the scale's member list (0x66,
 * Send_cheng_userinfo); the time is on the clock that Send_Time_Sync_Struct sets.
 *
 * <pre>
 * Offset Size Field         Meaning
 *  0     1    flag          0 the reading is (user_type, user_id)'s, 1 unclaimed: one reading
 *                           per candidate member, 2 no member matched
 *  1     1    user_type     0 app user, 1 normal member (1 with id 0 = visitor)
 *  2     4    user_id       little-endian
 *  6     4    time          seconds since 1970-01-01 00:00 UTC, little-endian
 * 10     2    weight        kg x 10, little-endian (as the member list's weights)
 * 12     2    fat           percent x 10
 * 14     2    wet           body water, percent x 10
 * 16     2    skeleton      bone, kg x 10
 * 18     2    muscle        percent x 10
 * 20     2    entrails_fat  visceral fat level x 10
 * 22     2    calorie       basal metabolism, kcal
 * 24     2    bmi           x 10
 * 26     1    age           years
 * 27     1    sex           as in the member list
 * 28     4    reserved      0
 * </pre>
 * All fields are unsigned. Fat and calorie of 0 or 0xFFFF (6553.5 and 65535 once scaled) mean
 * the scale could not measure them (not barefoot). A weight of 0, or a time before 2014 or in
 * January 2014 (an unset clock), makes parseDev_Cheng_weight_struct return null.
 */
public class Dev_Cheng_weight_struct implements Serializable {

	private static final long serialVersionUID = 6071466011573419617L;

	int flag;
	int user_type;
	int user_id;
	long time;// 毫秒
	double weight;
	double fat;
	double wet;
	double skeleton;
	double muscle;
	double entrails_fat;
	double calorie;
	double bmi;
	int age;
	int sex;

	public static Dev_Cheng_weight_struct parseDev_Cheng_weight_struct(byte[] b) {
		if (b == null || b.length < 32) {
			return null;
		}
		Dev_Cheng_weight_struct s = new Dev_Cheng_weight_struct();
		s.flag = b[0] & 0xff;
		s.user_type = b[1] & 0xff;
		s.user_id = (b[2] & 0xff) | (b[3] & 0xff) << 8 | (b[4] & 0xff) << 16 | (b[5] & 0xff) << 24;
		long secs = (b[6] & 0xffL) | (b[7] & 0xffL) << 8 | (b[8] & 0xffL) << 16 | (b[9] & 0xffL) << 24;
		s.time = secs * 1000;
		s.weight = u16(b, 10) / 10.0;
		s.fat = u16(b, 12) / 10.0;
		s.wet = u16(b, 14) / 10.0;
		s.skeleton = u16(b, 16) / 10.0;
		s.muscle = u16(b, 18) / 10.0;
		s.entrails_fat = u16(b, 20) / 10.0;
		s.calorie = u16(b, 22);
		s.bmi = u16(b, 24) / 10.0;
		s.age = b[26] & 0xff;
		s.sex = b[27] & 0xff;

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(s.time);
		int year = c.get(Calendar.YEAR);
		if (s.weight == 0 || year < 2014
				|| (year == 2014 && c.get(Calendar.MONTH) == Calendar.JANUARY)) {
			return null;
		}
		return s;
	}

	/** Little-endian unsigned 16 bits at offset. */
	private static int u16(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
	}

	/**
	 * A new weight_info row (no _id yet, not uploaded) with this reading's values.
	 */
	public BodyFat toBodyFat() {
		return new BodyFat(0, age, sex, user_id, user_type, weight, fat, wet,
				skeleton, muscle, entrails_fat, calorie, bmi, time, 0, flag);
	}

	@Override
	public String toString() {
		return "Dev_Cheng_weight_struct [flag=" + flag + ", user_type="
				+ user_type + ", user_id=" + user_id + ", time=" + time
				+ ", weight=" + weight + ", fat=" + fat + ", wet=" + wet
				+ ", skeleton=" + skeleton + ", muscle=" + muscle
				+ ", entrails_fat=" + entrails_fat + ", calorie=" + calorie
				+ ", bmi=" + bmi + ", age=" + age + ", sex=" + sex + "]";
	}
}
