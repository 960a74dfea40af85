package com.tordafen.token;

/**
 * CardType enum defines the list of smart cards that the token library can identify
 */
public enum CardType {

    IAS_CARD("ias_card"),
    MD_840_CARD("md_840_card"),
    MD_940_Classic_CARD("md_940_classic_card"),
    MD_940_Certeurope_CARD("md_940_certeurope_card"),
    ;

    private String type;

    private CardType(String type) {
        this.type = type;
    }

    /**
     * toString returns the lowercase identifier given to each constant, not the constant name.
     */
    @Override
    public String toString() {
        return type;
    }
}
