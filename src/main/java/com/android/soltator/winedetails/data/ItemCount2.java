package com.android.soltator.winedetails.data;

/**
 * Posted on the EventBus by the market's last card when the user asks to be shown more wines.
 */
public class ItemCount2 {
}
