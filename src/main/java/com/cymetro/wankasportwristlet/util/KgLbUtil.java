/*
 * Converts between kilograms and tenths of pounds at 2.204 lb per kg, to one decimal place.
 */
package com.cymetro.wankasportwristlet.util;

public class KgLbUtil {
    static final double kg2lb = 2.204;

    static public float lbx10_2_kg(int lbx10) {
        // Rounds to the nearest tenth of a kg: 1322 (132.2 lb) / 2.204 = 599.8, plus 0.5 gives
        // 600, so 60.0 kg.
        int kgx10 = (int) (lbx10 / kg2lb + 0.5);
        return kgx10 / 10.0f;
    }

    static public float kg_2_lb(float kg) {
        // Truncates instead of rounding: 60.0 kg becomes 600 * 2.204 = 1322.4, kept as 132.2 lb.
        int kgx10 = (int) (kg * 10);
        int lbx10 = (int) (kgx10 * kg2lb);
        return lbx10 / 10.0f;
    }

    public static void main(String... args) {
        boolean isOk = true;
        for (int i = 0; i < 30000; i++) {
            float kg = i / 10f;
            float lb = kg_2_lb(kg);
            float kg2 = lbx10_2_kg((int) (lb * 10));
            float lb2 = kg_2_lb(kg2);
            if(kg != kg2 || lb != lb2){
                TestL.p(kg, kg2, lb, lb2);
                isOk = false;
            }
            if(lb == 113.3 || lb2 == 113.3)
                TestL.p(kg, kg2, lb, lb2);
        }
        TestL.p(isOk);
    }
}
