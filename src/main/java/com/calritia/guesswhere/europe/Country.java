/*
 * Holds one country's quiz data in final fields, set once by the constructor and read by plain
 * getters. The name and capital arrays are indexed by language number, so GameData always builds
 * each with exactly four entries.
 */
package com.calritia.guesswhere.europe;

/**
 * One country card: name and capital in the four languages (0 Turkish, 1 English, 2 German,
 * 3 French), population and area as display text, the region its neighbours share, and the ids of
 * its map, flag and capital images.
 */
public class Country {

    /**
     * Indexed by language 0 to 3. getName reads it directly, so any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] names;
    private final String[] capitals;
    private final String population;
    private final String area;
    private final int region;
    private final int mapImage;
    private final int flagImage;
    private final int capitalImage;

    /**
     * Keeps the passed arrays themselves, not copies, so a caller that later changes one changes
     * what the getters return.
     */
    public Country(String[] names, String[] capitals, String population, String area, int region,
                   int mapImage, int flagImage, int capitalImage) {
        this.names = names;
        this.capitals = capitals;
        this.population = population;
        this.area = area;
        this.region = region;
        this.mapImage = mapImage;
        this.flagImage = flagImage;
        this.capitalImage = capitalImage;
    }

    public String getName(int language) {
        return names[language];
    }

    public String getCapital(int language) {
        return capitals[language];
    }

    public String getPopulation() {
        return population;
    }

    public String getArea() {
        return area;
    }

    public int getRegion() {
        return region;
    }

    public int getMapImage() {
        return mapImage;
    }

    public int getFlagImage() {
        return flagImage;
    }

    public int getCapitalImage() {
        return capitalImage;
    }
}
