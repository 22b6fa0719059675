/*
 * Converts kilogram weights into the user's chosen scale unit and formats them. The chosen unit is
 * cached in the static sUnit, which is read from preferences when the class loads and replaced by
 * setUnit, which also saves it. Every formatter here reads that cache, so a preference changed
 * elsewhere is not seen until setUnit is called. Each Unit constant carries a radio-button id plus
 * its own conversion and label.
 */
package com.cymetro.wankasportwristlet.util;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.UnitHelper;

public class WeightUnit
{
	private static Unit sUnit = getUnit();

	public static void setUnit(Unit unit)
	{
		SharedPreferenceUtils.getInstance().setScalesUnit(unit);
		sUnit = unit;
	}

	/**
	 * Falls back to kilograms when reading preferences throws.
	 */
	public static Unit getUnit()
	{
		Unit unit = Unit.UNIT_KG;
		try
		{
			unit = SharedPreferenceUtils.getInstance().getScalesUnit();
		} catch (Exception e)
		{
		}
		return unit;
	}

	public enum Unit
	{
		/**
		 * Passes twice the kilograms and the scale to MathUtil.round; for example, 60.25 kg gives
		 * a raw 120.5.
		 */
		UNIT_JIN(R.id.rb_unit_jin)
		{
			@Override
			public double getNum(double kg, int scale)
			{
				return kg2Jin(kg, scale);
			}

			@Override
			public String getUnitStr()
			{
				return App.getInstance().getResString(R.string.unit_jin);
			}
		},
		UNIT_KG(R.id.rb_unit_kg)
		{
			@Override
			public double getNum(double kg, int scale)
			{
				return kg2Kg(kg, scale);
			}

			@Override
			public String getUnitStr()
			{
				return App.getInstance().getResString(R.string.unit_kg);
			}
		},
		/**
		 * The scale is not passed to this conversion, and the value goes through float. getNumStr
		 * still applies the scale when formatting.
		 */
		UNIT_LB(R.id.rb_unit_lb)
		{
			@Override
			public double getNum(double kg, int scale)
			{
				return KgLbUtil.kg_2_lb((float) kg);
			}

			@Override
			public String getUnitStr()
			{
				return App.getInstance().getResString(R.string.unit_lb);
			}
		};

		private Unit(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return id;
		}

		private int id;


		public abstract double getNum(double kg, int scale);

		public abstract String getUnitStr();
	}

	public static String getNumStr1(double kg)
	{
		return getNumStr(kg, 1);
	}

	public static String getNumStr2(double kg)
	{
		return getNumStr(kg, 2);
	}

	/**
	 * Builds the pattern from scale, so scale 2 gives "%.2f". String.format uses the default
	 * locale, so the decimal separator can be a comma.
	 */
	public static String getNumStr(double kg, int scale)
	{
		return String.format(
				"%." + scale + "f",
				sUnit.getNum(kg, scale));
	}

	public static double getNum1(double kg)
	{
		return getNum(kg, 1);
	}

	public static double getNum(double kg, int scale)
	{
		return sUnit.getNum(kg, scale);
	}

	/**
	 * Falls back to a fixed literal label if the resource lookup throws.
	 */
	public static String getUnitStr()
	{
		try
		{
			return sUnit.getUnitStr();
		} catch (Exception e)
		{
			return "公斤";
		}
	}


	static double kg2Jin(double kg, int scale)
	{
		return MathUtil.round(2 * kg, scale);
	}

	/**
	 * Kilograms are passed to UnitHelper.roundDown, unlike jin, which uses MathUtil.round.
	 */
	static double kg2Kg(double kg, int scale)
	{
		return UnitHelper.roundDown(kg, scale);
	}
}
