package com.cymetro.wankasportwristlet.util;

import com.cymetro.wankasportwristlet.App;

/**
 * Estimates calories either by multiplying a count by a per-type factor or from speed, time and
 * body weight through a METs formula. The stored user weight is used when none is given.
 */
public class CalorieUtil
{
	public static double getCalorie(double num, int sportType)
	{
		double v = 0;
		switch (sportType)
		{
		case 1:
			v = num * 2;
			break;
		case 2:
			v = num * 1;
			break;
		case 3:
			v = num * 3;
			break;
		default:
			break;
		}
		return v;
	}

	public static double getCalorie(double speed, double seconds, int SportType)
	{
		double weight = App.getInstance().getUserInfo().getWeight();
		return getCalorie(weight, speed, seconds, SportType);
	}

	/**
	 * 计算热量
	 * 
	 * @param weight
	 *        体重 kg
	 * @param speed
	 *        速度 km/h
	 * @param seconds
	 *        路上所用时间 sec
	 * @return 热量 kcal
	 */
	public static double getCalorie(double weight, double speed, double seconds, int SportType)
	{
		double v = 0;
		// Speeds of 6 or less give 0, and so do unknown sport types.
		if (speed <= 6)
		{
			v = 0;
		}
		else
		{
			switch (SportType)
			{
			case 3:
			{
				double gradient = 0.01; // 坡道
				double METs = (3.5 + 0.2 * speed + speed * gradient * 0.9) / 3.5; // METs计算公式
				v = METs * weight * seconds / 3600 * 1000;
				break;
			}
			case 1:
			{
				// Types 1 and 3 compute the same value. For weight 60, speed 10 and 3600 seconds,
				// METs is 5.59 / 3.5 ≈ 1.597 and the result is about 95829.
				double METs = (3.5 + 0.2 * speed + speed * 0.01 * 0.9) / 3.5;
				v = METs * weight * seconds / 3600 * 1000;
				break;
			}
			case 2:
			{
				double gradient = 0.01; // 坡道
				double METs = (3.5 + 0.1 * speed + speed * gradient * 1.8) / 3.5;
				v = METs * weight * seconds / 3600 * 1000;
				break;
			}
			default:
				break;
			}
		}
		return v;
	}
}
