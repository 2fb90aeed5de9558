package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class TelephonyInfo implements Serializable {
}
