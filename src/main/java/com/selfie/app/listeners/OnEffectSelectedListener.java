package com.selfie.app.listeners;

/** Told the adapter position of a picked effect: 0 is the original, p is FilterTools type p - 1. */
public interface OnEffectSelectedListener {
    void onEffectSelected(int position);
}
