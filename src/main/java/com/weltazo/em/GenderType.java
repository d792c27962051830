package com.weltazo.em;

/** The player's gender as the game reports it (GamerCenter.setGender). */
public enum GenderType {
    UNKOWN, MAN, WOMAN
}
