/*
 * Holds fixed int constants, two per letter A to Z in four series (unsuffixed, 0, 1 and 2), with
 * the case, letter and series in each name, and no behaviour beyond plain field access. Within
 * each series every lower-case value sits below every upper-case value. Each later series starts
 * above the largest value of the one before, so all 188 values are distinct and rise from series
 * to series.
 */
package nl.obdebex.android;

/**
 * View ids from the generated resource table.
 */
public final class ResourceIds {
    /**
     * Each field is a constant variable, so other classes compile the literal number in place of
     * the field reference; a changed number here takes effect elsewhere only after those classes
     * are recompiled. The values are literals rather than references to the generated table, so
     * they stay as written if that table is regenerated.
     */
    public static final int resIdUpperA = 2131296366;
    /**
     * Lower-case entries alternate with upper-case ones in the source but form a separate, lower
     * block of numbers: resIdLowerA is 2131296319 and resIdLowerZ is 2131296365, all below
     * resIdUpperA at 2131296366.
     */
    public static final int resIdLowerA = 2131296319;
    public static final int resIdUpperB = 2131296367;
    public static final int resIdLowerB = 2131296323;
    public static final int resIdUpperC = 2131296368;
    public static final int resIdLowerC = 2131296324;
    public static final int resIdUpperD = 2131296369;
    public static final int resIdLowerD = 2131296325;
    /**
     * Values rise with the letter but not by a fixed step: resIdUpperD is 2131296369 and
     * resIdUpperE is 2131296372, so resIdUpperA + 4 gives 2131296370, which no field here holds.
     * Read the field by name rather than computing an id from a letter offset.
     */
    public static final int resIdUpperE = 2131296372;
    public static final int resIdLowerE = 2131296329;
    public static final int resIdUpperF = 2131296373;
    public static final int resIdLowerF = 2131296330;
    public static final int resIdUpperG = 2131296374;
    public static final int resIdLowerG = 2131296331;
    public static final int resIdUpperH = 2131296375;
    public static final int resIdLowerH = 2131296332;
    /**
     * The step from resIdUpperH at 2131296375 to resIdUpperI at 2131296380 is another gap, and
     * none of the four numbers between them belongs to any field in this class.
     */
    public static final int resIdUpperI = 2131296380;
    public static final int resIdLowerI = 2131296333;
    public static final int resIdUpperJ = 2131296383;
    public static final int resIdLowerJ = 2131296334;
    public static final int resIdUpperK = 2131296387;
    public static final int resIdLowerK = 2131296338;
    public static final int resIdUpperL = 2131296391;
    public static final int resIdLowerL = 2131296339;
    public static final int resIdUpperM = 2131296392;
    public static final int resIdLowerM = 2131296340;
    public static final int resIdUpperN = 2131296393;
    public static final int resIdLowerN = 2131296341;
    public static final int resIdUpperO = 2131296395;
    public static final int resIdLowerO = 2131296342;
    public static final int resIdUpperP = 2131296396;
    public static final int resIdLowerP = 2131296343;
    public static final int resIdUpperQ = 2131296400;
    public static final int resIdLowerQ = 2131296344;
    public static final int resIdUpperR = 2131296404;
    public static final int resIdLowerR = 2131296346;
    public static final int resIdUpperS = 2131296407;
    public static final int resIdLowerS = 2131296350;
    public static final int resIdUpperT = 2131296411;
    public static final int resIdLowerT = 2131296353;
    public static final int resIdUpperU = 2131296412;
    public static final int resIdLowerU = 2131296354;
    public static final int resIdUpperV = 2131296416;
    public static final int resIdLowerV = 2131296360;
    public static final int resIdUpperW = 2131296417;
    public static final int resIdLowerW = 2131296361;
    public static final int resIdUpperX = 2131296430;
    public static final int resIdLowerX = 2131296362;
    public static final int resIdUpperY = 2131296432;
    public static final int resIdLowerY = 2131296364;
    public static final int resIdUpperZ = 2131296433;
    /**
     * resIdLowerZ closes the unsuffixed lower block one below resIdUpperA, so the whole unsuffixed
     * series spans 2131296319 to 2131296433.
     */
    public static final int resIdLowerZ = 2131296365;

    /**
     * Series 0 starts above every unsuffixed value and keeps the same split: lower-case fields run
     * from 2131296438 to 2131296524, and upper-case fields from 2131296525 to 2131296613.
     */
    public static final int resIdUpperA0 = 2131296525;
    /**
     * Steps here are uneven: resIdLowerA0 is 2131296438 and resIdLowerB0 is 2131296465, 27 apart,
     * while resIdLowerB0 to resIdLowerC0 is a step of 1.
     */
    public static final int resIdLowerA0 = 2131296438;
    public static final int resIdUpperB0 = 2131296526;
    public static final int resIdLowerB0 = 2131296465;
    public static final int resIdUpperC0 = 2131296527;
    public static final int resIdLowerC0 = 2131296466;
    public static final int resIdUpperD0 = 2131296528;
    public static final int resIdLowerD0 = 2131296468;
    public static final int resIdUpperE0 = 2131296529;
    public static final int resIdLowerE0 = 2131296470;
    public static final int resIdUpperF0 = 2131296530;
    public static final int resIdLowerF0 = 2131296471;
    public static final int resIdUpperG0 = 2131296531;
    public static final int resIdLowerG0 = 2131296472;
    public static final int resIdUpperH0 = 2131296532;
    public static final int resIdLowerH0 = 2131296473;
    public static final int resIdUpperI0 = 2131296533;
    public static final int resIdLowerI0 = 2131296474;
    public static final int resIdUpperJ0 = 2131296535;
    public static final int resIdLowerJ0 = 2131296475;
    public static final int resIdUpperK0 = 2131296536;
    public static final int resIdLowerK0 = 2131296476;
    public static final int resIdUpperL0 = 2131296537;
    public static final int resIdLowerL0 = 2131296477;
    public static final int resIdUpperM0 = 2131296541;
    public static final int resIdLowerM0 = 2131296478;
    public static final int resIdUpperN0 = 2131296547;
    public static final int resIdLowerN0 = 2131296479;
    /**
     * Because no two fields share a number, any set of them can serve together as case labels of
     * one switch; a new field reusing an existing number would make such a switch fail to compile
     * with a duplicate label.
     */
    public static final int resIdUpperO0 = 2131296550;
    public static final int resIdLowerO0 = 2131296480;
    public static final int resIdUpperP0 = 2131296552;
    public static final int resIdLowerP0 = 2131296486;
    public static final int resIdUpperQ0 = 2131296554;
    public static final int resIdLowerQ0 = 2131296494;
    public static final int resIdUpperR0 = 2131296556;
    public static final int resIdLowerR0 = 2131296501;
    public static final int resIdUpperS0 = 2131296557;
    public static final int resIdLowerS0 = 2131296503;
    public static final int resIdUpperT0 = 2131296559;
    public static final int resIdLowerT0 = 2131296508;
    public static final int resIdUpperU0 = 2131296564;
    public static final int resIdLowerU0 = 2131296516;
    public static final int resIdUpperV0 = 2131296565;
    public static final int resIdLowerV0 = 2131296517;
    public static final int resIdUpperW0 = 2131296566;
    public static final int resIdLowerW0 = 2131296518;
    public static final int resIdUpperX0 = 2131296568;
    public static final int resIdLowerX0 = 2131296519;
    public static final int resIdUpperY0 = 2131296569;
    public static final int resIdLowerY0 = 2131296520;
    /**
     * resIdUpperZ0 at 2131296613 is 44 above resIdUpperY0 at 2131296569, the largest step between
     * neighbouring letters inside series 0.
     */
    public static final int resIdUpperZ0 = 2131296613;
    public static final int resIdLowerZ0 = 2131296524;

    /**
     * Series 1 has the same layout, above all of series 0: lower-case fields run from 2131296618
     * to 2131296668, and upper-case fields from 2131296669 to 2131296773.
     */
    public static final int resIdUpperA1 = 2131296669;
    public static final int resIdLowerA1 = 2131296618;
    public static final int resIdUpperB1 = 2131296670;
    public static final int resIdLowerB1 = 2131296619;
    public static final int resIdUpperC1 = 2131296671;
    public static final int resIdLowerC1 = 2131296620;
    public static final int resIdUpperD1 = 2131296672;
    public static final int resIdLowerD1 = 2131296621;
    public static final int resIdUpperE1 = 2131296674;
    public static final int resIdLowerE1 = 2131296622;
    public static final int resIdUpperF1 = 2131296675;
    public static final int resIdLowerF1 = 2131296623;
    public static final int resIdUpperG1 = 2131296677;
    public static final int resIdLowerG1 = 2131296624;
    public static final int resIdUpperH1 = 2131296678;
    public static final int resIdLowerH1 = 2131296625;
    public static final int resIdUpperI1 = 2131296679;
    public static final int resIdLowerI1 = 2131296626;
    public static final int resIdUpperJ1 = 2131296680;
    public static final int resIdLowerJ1 = 2131296630;
    public static final int resIdUpperK1 = 2131296681;
    public static final int resIdLowerK1 = 2131296631;
    public static final int resIdUpperL1 = 2131296682;
    public static final int resIdLowerL1 = 2131296632;
    public static final int resIdUpperM1 = 2131296683;
    public static final int resIdLowerM1 = 2131296641;
    public static final int resIdUpperN1 = 2131296684;
    public static final int resIdLowerN1 = 2131296642;
    public static final int resIdUpperO1 = 2131296700;
    public static final int resIdLowerO1 = 2131296652;
    public static final int resIdUpperP1 = 2131296707;
    public static final int resIdLowerP1 = 2131296653;
    public static final int resIdUpperQ1 = 2131296711;
    public static final int resIdLowerQ1 = 2131296654;
    public static final int resIdUpperR1 = 2131296729;
    public static final int resIdLowerR1 = 2131296655;
    public static final int resIdUpperS1 = 2131296741;
    public static final int resIdLowerS1 = 2131296656;
    public static final int resIdUpperT1 = 2131296742;
    public static final int resIdLowerT1 = 2131296659;
    public static final int resIdUpperU1 = 2131296744;
    public static final int resIdLowerU1 = 2131296661;
    public static final int resIdUpperV1 = 2131296747;
    public static final int resIdLowerV1 = 2131296664;
    public static final int resIdUpperW1 = 2131296750;
    public static final int resIdLowerW1 = 2131296665;
    public static final int resIdUpperX1 = 2131296768;
    public static final int resIdLowerX1 = 2131296666;
    public static final int resIdUpperY1 = 2131296772;
    public static final int resIdLowerY1 = 2131296667;
    public static final int resIdUpperZ1 = 2131296773;
    public static final int resIdLowerZ1 = 2131296668;

    /**
     * Series 2 has upper-case fields only for A2 to F2 (2131296828 to 2131296839), while its
     * lower-case fields run from A2 to Z2. Code that pairs upper and lower fields letter by letter
     * across every series finds no upper-case partner from G2 onward.
     */
    public static final int resIdUpperA2 = 2131296828;
    public static final int resIdLowerA2 = 2131296774;
    public static final int resIdUpperB2 = 2131296829;
    public static final int resIdLowerB2 = 2131296775;
    public static final int resIdUpperC2 = 2131296832;
    public static final int resIdLowerC2 = 2131296776;
    public static final int resIdUpperD2 = 2131296837;
    public static final int resIdLowerD2 = 2131296777;
    public static final int resIdUpperE2 = 2131296838;
    public static final int resIdLowerE2 = 2131296786;
    public static final int resIdUpperF2 = 2131296839;
    public static final int resIdLowerF2 = 2131296788;
    /**
     * From here on only lower-case fields follow, so this series holds 32 fields against 52 in
     * each of the other three.
     */
    public static final int resIdLowerG2 = 2131296790;
    public static final int resIdLowerH2 = 2131296791;
    public static final int resIdLowerI2 = 2131296792;
    public static final int resIdLowerJ2 = 2131296793;
    public static final int resIdLowerK2 = 2131296794;
    public static final int resIdLowerL2 = 2131296804;
    public static final int resIdLowerM2 = 2131296807;
    public static final int resIdLowerN2 = 2131296808;
    public static final int resIdLowerO2 = 2131296809;
    public static final int resIdLowerP2 = 2131296810;
    public static final int resIdLowerQ2 = 2131296811;
    public static final int resIdLowerR2 = 2131296814;
    public static final int resIdLowerS2 = 2131296815;
    public static final int resIdLowerT2 = 2131296818;
    public static final int resIdLowerU2 = 2131296819;
    public static final int resIdLowerV2 = 2131296820;
    public static final int resIdLowerW2 = 2131296821;
    public static final int resIdLowerX2 = 2131296825;
    public static final int resIdLowerY2 = 2131296826;
    /**
     * resIdLowerZ2 at 2131296827 is the last field in the file but not the largest value;
     * resIdUpperF2 at 2131296839 is the maximum. That maximum leaves 16186808 below
     * Integer.MAX_VALUE, so adding more than that to the largest id here wraps to a negative int.
     */
    public static final int resIdLowerZ2 = 2131296827;
}
