/*
 * Sorts currency items by code using String's lexicographic compareTo, so "AUD" comes before
 * "CAD".
 */
package cx.makaveli.talkingcurrencyconverter;

import java.util.Comparator;

/**
 * Orders currency items by their code.
 */
public class CurrencyCodeComparator implements Comparator<CurrencyItem> {

    @Override
    public int compare(CurrencyItem first, CurrencyItem second) {
        return first.getCode().compareTo(second.getCode());
    }
}
