package com.norbera.common;

// A custom page: the HTML of an item of the "custom" table (extras table="custom", uid),
// shown by IntHtmlViewActivity. HomeCustomIntHtmlViewActivity builds the home page on it.
public class CustomIntHtmlViewActivity extends IntHtmlViewActivity
{
}
