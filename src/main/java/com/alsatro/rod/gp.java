/*
 * Holds the game's shared mutable state as static fields that other classes read and write
 * directly, with no accessors or synchronization. Sprites and enemies take their cell size from
 * zzzsh and zzzvs, scale their speeds by index, chase the point xxx, yyy and stop moving while
 * padaem is true.
 */
package com.alsatro.rod;

import java.util.ArrayList;

public class gp {
    static boolean razrab = false;

    static int rek = 1;

    static String DIR_SD = ".rod";
    static String DIR_SD_S = "rod_Download";
    static String DIR_SD_dl = "Download";

    static ArrayList M_k_name = new ArrayList();

    static ArrayList name_ur = new ArrayList();
    static ArrayList M_k_name_dl = new ArrayList();
    static int kn0 = 1;
    static int kn1 = 0;
    static int kn2 = 0;
    static int kn3 = 0;
    static int kn4 = 0;
    static int kn5 = 0;
    static ArrayList<String> karta_ur = new ArrayList<String>();

    static int skorost = 5;
    static int liniya = 1;
    /**
     * melochi copies this value into its frame number and flickers once it reaches 50.
     */
    static int svet = 0;
    static int svet_kol = 0;
    static int schit_kol = 0;
    static int schit_kol_i = 0;
    /**
     * Target point that vrags of types 1 and 2 move toward on each update.
     */
    static int xxx = 11;
    static int yyy = 11;
    static boolean padaem = false;

    static boolean pobeda = false;

    static int skorost_vrag = 50;

    static int xmax = 1;
    static int ymax = 1;


    static boolean ze = true;
    static boolean fm = true;
    static long vbtime = 150;
    static Boolean vb = true;
    static boolean nf = true;

    static float ze_gromkost = 0.5f;

    static float fm_gromkost = 0.3f;

    static boolean fin = false;
    static boolean fin_b = false;
    static float temp = 52.9f;

    /**
     * Cell width and height in pixels: melochi multiplies grid coordinates by them, and vrags uses
     * them as its drawn size.
     */
    static int zzzsh = 10;
    static int zzzvs = 10;

    static int tek_ur = 1;
    static String fName;
    /**
     * Speed multiplier; while it keeps its default of 0, every speed derived from it is 0.
     */
    static float index;
    static int custom;
    static int popitki;

    static int butt_y_ya = 0;
    static int butt_y_vr = 0;
    static long tm_ya_n = 0;
    static int tm_ya = 0;
    static int tm_vr = 0;
    static int popitki_vr = 1;
    static int popitki_ya = 1;
    static boolean ya_win = false;
    static boolean ya_not_game = false;
    static boolean vr_not_game = false;
    static boolean vr_win = false;
}
