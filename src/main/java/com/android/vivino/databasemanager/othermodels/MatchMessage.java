package com.android.vivino.databasemanager.othermodels;

/**
 * Message of a label scan match, stored by name (see MatchMessageConverter).
 */
public enum MatchMessage {
}
