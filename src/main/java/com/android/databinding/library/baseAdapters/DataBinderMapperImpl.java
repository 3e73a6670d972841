package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

/**
 * Glue for the data binding adapters 1.3.1, which hold no layouts and so no mapper of their own:
 * the dependency the app's DataBinderMapperImpl names maps nothing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
