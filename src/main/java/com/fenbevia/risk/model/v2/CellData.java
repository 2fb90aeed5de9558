/*
 * Flat serializable record of cell measurements, with one field per value grouped by the gsm_,
 * wcdma_, lte_ and cdma_ prefixes instead of nested objects. Values are ints except the long
 * timestamps and the boolean cdma_isRegistered. Every numeric field defaults to 0, so a radio
 * group that was never filled reads as zeros; a stored 0 cannot be told apart from a measured 0.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class CellData implements Serializable {

  public int       wcdma_asuLevel;
  public long      gsm_timeStamp;
  public int       lte_ci;
  public int       lte_tac;
  public int       lte_pci;
  public int       gsm_mnc;
  public long      lte_timeStamp;
  public int       lte_earfcn;
  public int       wcdma_mnc;
  public int       lte_asuLevel;
  public int       lte_dbm;
  public int       cdma_asuLevel;
  public int       wcdma_mcc;
  public int       wcdma_uarfcn;
  public int       wcdma_cid;
  public int       wcdma_lac;
  public int       wcdma_psc;
  public int       lte_rsrq;
  public int       gsm_lac;
  public int       gsm_cid;
  public int       gsm_bsic;
  public int       gsm_level;
  public int       cdma_dbm;
  public int       gsm_arfcn;
  public long      wcdma_timeStamp;
  public int       lte_level;
  public int       lte_cqi;
  public int       lte_mnc;
  public int       gsm_asuLevel;
  public int       lte_mcc;
  public int       lte_rssnr;
  public int       gsm_dbm;
  public int       wcdma_dbm;
  public int       gsm_timingAdvance;
  public int       wcdma_level;
  public int       gsm_mcc;
  public int       lte_timingAdvance;
  public int       lte_rsrp;



  /**
   * More CDMA fields follow; cdma_asuLevel and cdma_dbm sit in the block above, and cdma_level and
   * cdma_cdmaLevel are distinct fields.
   */
  public int cdma_level ;
  public int cdma_cdmaDbm ;
  public int cdma_cdmaEcio ;
  public int cdma_cdmaLevel;
  public int cdma_evdoDbm;
  public int cdma_evdoEcio;
  public int cdma_evdoLevel;
  public int cdma_evdoSnr;
  public boolean cdma_isRegistered;
  public int cdma_basestationId;
  public int cdma_latitude;
  public int cdma_longitude;
  public long cdma_timeStamp;
  public int cdma_networkId;
  public int cdma_systemId;

}
