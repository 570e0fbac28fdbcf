package com.ixroto.kandy.spidr;

import com.ixroto.kandy.call.impl.CallStateMapper;

/**
 * The base layer's call states as the upper layer's: the same mapping as CallStateMapper, under
 * the name the call core uses.
 */
public class CallStateConverter extends CallStateMapper {
}
