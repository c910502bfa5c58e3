package com.norbera.sages16;

import com.norbera.common.NorbeRaBaseMain2;

/**
 * The SAGES 2016 app's launcher.
 */
public class NorbeRaMain extends NorbeRaBaseMain2 {
}
