/*
 * Gathers string key constants for settings, progress and timing values, each value spelled
 * exactly like its constant's name.
 */
package com.alsatro.rod.utils;

public class PrefKeys {
    /**
     * Several keys, such as rek, zzzsh, zzzvs, xmax, ymax, index, svet_kol, schit_kol and the two
     * gromkost keys, are spelled the same as gp fields.
     */
    public static final String rek = "rek";
    public static final String id = "id";
    public static final String slozh = "slozh";
    public static final String deisvie = "deisvie";
    public static final String tek_ur_l = "tek_ur_l";
    public static final String tek_ur_p = "tek_ur_p";
    public static final String urovnei_bez_reklami = "urovnei_bez_reklami";
    /**
     * zzzsh and zzzvs, like xmax and ymax, form width and height pairs.
     */
    public static final String zzzsh= "zzzsh";
    public static final String zzzvs= "zzzvs";
    public static final String store_b_sol= "store_b_sol";
    public static final String kolvo= "kolvo";
    public static final String xmax= "xmax";
    public static final String ymax= "ymax";
    public static final String index= "index";
    public static final String slozh_b= "slozh_b";
    public static final String tip_bonus= "tip_bonus";
    public static final String svet_kol= "svet_kol";
    public static final String schit_kol= "schit_kol";
    public static final String store_b= "store_b";
    public static final String soob_num= "soob_num";
    public static final String text_soob= "text_soob";
    public static final String seting_fm= "seting_fm";
    public static final String seting_nf= "seting_nf";
    public static final String seting_vb= "seting_vb";
    public static final String ze_gromkost= "ze_gromkost";
    public static final String fm_gromkost= "fm_gromkost";
    public static final String day_p_rek= "day_p_rek";
    public static final String day_p_soob= "day_p_soob";
    public static final String day_p_bonus_sv= "day_p_bonus_sv";
    public static final String day_p_bonus_sch= "day_p_bonus_sch";
}
