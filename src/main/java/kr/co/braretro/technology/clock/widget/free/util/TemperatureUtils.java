/*
 * Converts whole Fahrenheit degrees to Celsius in integer arithmetic before widening, so 100 gives
 * 68*5/9 = 37.0.
 */
package kr.co.braretro.technology.clock.widget.free.util;

public class TemperatureUtils
{
    public static float fahrenheitToCelsius(int temperature) {
        return (temperature - 32) * 5 / 9;
    }
}
