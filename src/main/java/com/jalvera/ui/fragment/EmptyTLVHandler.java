/*
 * A TLVHandler whose handler method ignores each TLV passed to it.
 */
package com.jalvera.ui.fragment;

import com.jalvera.domain.entity.TLV;

class EmptyTLVHandler implements TLVHandler
{

	@Override
	public void handler(TLV t) {
		
	}

}
