/*
 * Callback that receives one TLV and reacts to its value.
 */
package com.jalvera.ui.fragment;

import com.jalvera.domain.entity.TLV;

interface TLVHandler {
    public void handler(TLV t);
}
