package com.cyvonex.management.event;

/** Posted when HyBooster has downloaded an offline package. */
public class HyBoosterUpdateSuccessMessage {
}
