/*
 * Maps a weather condition code to the drawable resource id of its icon. The static array holds 48
 * entries in order from ic_condition00 to ic_condition47, so the code itself is the array index.
 * ForecastItemAdapter calls getIcon with each forecast's code while binding a row.
 */
package kr.co.braretro.technology.clock.widget.free.data;

import kr.co.braretro.technology.clock.widget.free.R;

public class ResourceManager {

    // Condition icons, indexed by weather condition code (0 - 47)
    private static Integer[] iconArray = {
            R.drawable.ic_condition00, R.drawable.ic_condition01, R.drawable.ic_condition02, R.drawable.ic_condition03
            , R.drawable.ic_condition04, R.drawable.ic_condition05, R.drawable.ic_condition06, R.drawable.ic_condition07
            , R.drawable.ic_condition08, R.drawable.ic_condition09, R.drawable.ic_condition10, R.drawable.ic_condition11
            , R.drawable.ic_condition12, R.drawable.ic_condition13, R.drawable.ic_condition14, R.drawable.ic_condition15
            , R.drawable.ic_condition16, R.drawable.ic_condition17, R.drawable.ic_condition18, R.drawable.ic_condition19
            , R.drawable.ic_condition20, R.drawable.ic_condition21, R.drawable.ic_condition22, R.drawable.ic_condition23
            , R.drawable.ic_condition24, R.drawable.ic_condition25, R.drawable.ic_condition26, R.drawable.ic_condition27
            , R.drawable.ic_condition28, R.drawable.ic_condition29, R.drawable.ic_condition30, R.drawable.ic_condition31
            , R.drawable.ic_condition32, R.drawable.ic_condition33, R.drawable.ic_condition34, R.drawable.ic_condition35
            , R.drawable.ic_condition36, R.drawable.ic_condition37, R.drawable.ic_condition38, R.drawable.ic_condition39
            , R.drawable.ic_condition40, R.drawable.ic_condition41, R.drawable.ic_condition42, R.drawable.ic_condition43
            , R.drawable.ic_condition44, R.drawable.ic_condition45, R.drawable.ic_condition46, R.drawable.ic_condition47
    };

    /**
     * Uses the code directly as an index with no range check, so code 32 returns
     * R.drawable.ic_condition32, while a negative code or one above 47 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getIcon(int index) {
        return iconArray[index];
    }
}
