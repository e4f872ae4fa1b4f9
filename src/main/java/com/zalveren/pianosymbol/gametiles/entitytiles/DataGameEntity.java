package com.zalveren.pianosymbol.gametiles.entitytiles;

/**
 * The best result saved for one song: its Uri as a string, the stars and the score.
 */
public class DataGameEntity {
    private final String uri;
    private final int star;
    private final int score;

    public DataGameEntity(String uri, int star, int score) {
        this.uri = uri;
        this.star = star;
        this.score = score;
    }

    public String getUri() {
        return uri;
    }

    public int getStar() {
        return star;
    }

    public int getScore() {
        return score;
    }
}
