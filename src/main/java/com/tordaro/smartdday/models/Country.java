/*
 * Holds one country deserialized by Gson from the countryCode and name keys plus a local name, and
 * builds a flag emoji from the two-letter code. A null or empty English name falls back to the
 * local name. The fallback is repeated in the getter because Gson fills fields without running
 * this constructor.
 */
package com.tordaro.smartdday.models;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName("countryCode") // countryCode 필드를 명확히 매핑
    private String countryCode;

    private String localName; // 현지 국가명칭

    @SerializedName("name") // name 필드를 명확히 매핑
    private String englishName; // 영어식 국가명칭

    public Country(String countryCode, String localName, String englishName) {
        this.countryCode = countryCode;
        this.localName = localName;
        this.englishName = (englishName != null && !englishName.isEmpty()) ? englishName : localName;
    }

    public String getCountryCode() {
        return countryCode;
    }


    public String getEnglishName() {
        return (englishName != null && !englishName.isEmpty()) ? englishName : localName;
    }

    public String getFlagEmoji() {
        // Each letter A to Z is shifted onto the regional indicator symbols that start at U+1F1E6.
        // For example, "KR" gives U+1F1F0 and U+1F1F7, which render together as one flag. The code
        // must start with two uppercase ASCII letters: lowercase letters give the wrong symbols,
        // and a shorter string throws.
        int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        // toChars is needed because these code points lie above U+FFFF, so each one becomes a
        // surrogate pair.
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }

    public String getLocalName() {
        return this.localName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = (englishName != null && !englishName.isEmpty()) ? englishName : localName;
    }
}
