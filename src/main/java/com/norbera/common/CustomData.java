package com.norbera.common;

import com.norbera.common.Data.MediaData;

// A row of the "custom" table (custom and home pages), which is a MediaTable
public class CustomData extends MediaData
{
}
