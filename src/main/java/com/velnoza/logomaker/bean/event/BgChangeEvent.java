/*
 * Empty event class with no fields, so its type is the whole message.
 */
package com.velnoza.logomaker.bean.event;

public class BgChangeEvent {
}
