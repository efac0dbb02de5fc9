/*
 * Four display choices, each tied to a byte code from 0x00 to 0x03; PictureAndFriendlyName's 0x03
 * equals Picture's 0x01 OR FriendlyName's 0x02.
 */
package com.peltadex.android.horizoncalllibrary;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public enum ProfileDisplayType
{
    None((byte) 0x00),
    Picture((byte) 0x01),
    FriendlyName((byte) 0x02),
    PictureAndFriendlyName((byte) 0x03);
    
    private final byte code;
    
    ProfileDisplayType(byte value)
    {
        code = value;
    }
    
    /**
     * Java creates the enum constants before this field and the static block run, so values() is
     * complete when the map is filled.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Byte, ProfileDisplayType> byCode = new HashMap<Byte, ProfileDisplayType>();
    static
    {
        for (ProfileDisplayType e : ProfileDisplayType.values())
        {
            byCode.put(e.getCode(), e);
        }
    }
    
    public byte getCode()
    {
        return code;
    }

}
