// A stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves;
// written from the app's calls (LocationObtain): one nearby place of a BDLocation.
package com.baidu.location;

public class Poi {

    private final String id;
    private final String name;
    private final double rank;

    /** id and rank are the place's position in the Geocoder's answer. */
    Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
