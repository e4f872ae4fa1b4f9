package com.zalveren.pianosymbol.adapter;

/** An instrument of the grid. Its id is its position in the list, as the instrument classes number them. */
public class InstrumentEntity {

    private final String nameInstrument;

    public InstrumentEntity(int id, String nameInstrument) {
        this.nameInstrument = nameInstrument;
    }

    public String getNameInstrument() {
        return nameInstrument;
    }
}
