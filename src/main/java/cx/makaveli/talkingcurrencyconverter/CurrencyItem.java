/*
 * Plain holder for one currency row: code, display name, rate, flag bitmap and converted amount,
 * with getters and setters and no logic of its own.
 */
package cx.makaveli.talkingcurrencyconverter;

import android.graphics.Bitmap;

public class CurrencyItem {

    private String code;
    private String name;
    private double rate;
    /**
     * Kept as text; MainActivity parses it with Double.parseDouble when it multiplies a
     * quick-convert quantity.
     */
    private String convertedAmount;
    private Bitmap flag;

    public String getConvertedAmount() {
        return convertedAmount;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setFlag(Bitmap flag) {
        this.flag = flag;
    }

    public void setConvertedAmount(String convertedAmount) {
        this.convertedAmount = convertedAmount;
    }

    public Bitmap getFlag() {
        return flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public double getRate() {
        return rate;
    }
}
