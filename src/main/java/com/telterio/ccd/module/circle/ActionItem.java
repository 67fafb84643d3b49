package com.telterio.ccd.module.circle;

/**
 * One entry of the circle's praise/comment popup (TitlePopup); the popup tells them apart by
 * position.
 */
public class ActionItem {
}
