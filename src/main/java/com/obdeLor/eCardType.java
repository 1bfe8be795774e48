/*
 * Names four card kinds as enum constants, eUnKwon listed first.
 */
package com.obdeLor;

public enum eCardType {
	eUnKwon, eTwoGeneralCard, ePassportCard, eEidCard
}
