// Stand-in for the AMap Android search SDK (see README, stubs/): a small working search over stubs/resources places.tsv.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword == null ? "" : keyword;
        this.city = city == null ? "" : city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
