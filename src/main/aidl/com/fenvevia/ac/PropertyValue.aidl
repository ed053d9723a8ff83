package com.fenvevia.ac;

parcelable PropertyValue;
