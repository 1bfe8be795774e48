package com.cyrezo.info;

/**
 * A card entry of the login screen's card list (the list is kept but no entry is filled yet).
 */
public class CardInfo {
}
