package cx.makaveli.talkingcurrencyconverter;

/**
 * The currencies picked in SelectCurrencyActivity, shared by the converter and settings screens.
 */
public class SelectedCurrencies {

    /**
     * Static fields outlive every activity, so tests reset them before each run.
     */
    public static CurrencyItem fromCurrency;
    public static CurrencyItem toCurrency;
    public static CurrencyItem selectedCurrency;
}
