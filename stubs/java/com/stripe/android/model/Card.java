/*
 * Stand-in for the Stripe Android SDK's Card model (4.x), written from its caller BillingActivity
 * and the Stripe stand-in: the card's fields and its checks (Luhn number, expiry, CVC).
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    /**
     * Unlike the Stripe SDK's Card, which has getters such as getCVC, getName, getAddressZip,
     * getCurrency, getLast4 and getFingerprint, this stub has none of them. The CVC is read only
     * by validateCVC, and the name, address and currency are stored but never read.
     */
    private final String cvc;
    private String name;
    private String addressLine1;
    private String addressLine2;
    private String addressCity;
    private String addressState;
    private String addressZip;
    private String addressCountry;
    private String currency;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public Card(String number, Integer expMonth, Integer expYear, String cvc, String name, String addressLine1,
                String addressLine2, String addressCity, String addressState, String addressZip,
                String addressCountry, String currency) {
        this(number, expMonth, expYear, cvc);
        this.name = name;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressZip = addressZip;
        this.addressCountry = addressCountry;
        this.currency = currency;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    /** The brand read from the number's prefix; null while there is no number. */
    public String getType() {
        if (number == null || number.isEmpty()) {
            return null;
        }
        if (startsWithAny(number, "34", "37")) {
            return AMERICAN_EXPRESS;
        }
        if (startsWithAny(number, "60", "64", "65")) {
            return DISCOVER;
        }
        if (startsWithAny(number, "35")) {
            return JCB;
        }
        if (startsWithAny(number, "300", "301", "302", "303", "304", "305", "309", "36", "38", "39")) {
            return DINERS_CLUB;
        }
        if (startsWithAny(number, "4")) {
            return VISA;
        }
        if (startsWithAny(number, "2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229", "223",
                "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720", "50", "51",
                "52", "53", "54", "55", "67")) {
            return MASTERCARD;
        }
        return UNKNOWN;
    }

    /** Number, expiry and (when given) CVC are all valid. */
    public boolean validateCard() {
        if (cvc == null) {
            return validateNumber() && validateExpiryDate();
        }
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    /** Digits only, of the brand's length, and passing the Luhn check. */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        String type = getType();
        int length = number.length();
        boolean validLength;
        if (AMERICAN_EXPRESS.equals(type)) {
            validLength = length == 15;
        } else if (DINERS_CLUB.equals(type)) {
            validLength = length == 14 || length == 16;
        } else {
            validLength = length == 16;
        }
        return validLength && passesLuhn(number);
    }

    /** A month 1 to 12 of a year (two or four digits) that has not ended yet. */
    public boolean validateExpiryDate() {
        if (expMonth == null || expMonth < 1 || expMonth > 12 || expYear == null || expYear < 0) {
            return false;
        }
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }

    /** Digits only: four for American Express, three for other brands, three or four without a number. */
    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) {
            return false;
        }
        String type = getType();
        if (type == null) {
            return cvc.length() == 3 || cvc.length() == 4;
        }
        return AMERICAN_EXPRESS.equals(type) ? cvc.length() == 4 : cvc.length() == 3;
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    private static boolean startsWithAny(String value, String... prefixes) {
        for (String prefix : prefixes) {
            if (value.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
