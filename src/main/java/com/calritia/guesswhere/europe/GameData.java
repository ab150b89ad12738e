/*
 * Builds the quiz's fixed content when the class loads: the countries table, each country's
 * four-language words split from one bar-joined string, the per-mode labels, question counts and
 * score-table keys, and the screen labels. A country's position in countries is the index the quiz
 * and learn screens pass around, and each label array is read with InfoActivity.languageIndex. The
 * shared helpers here decode bitmaps with sampling, pad score rows for HTML, parse HTML on both
 * old and new API levels and produce an MD5 hex digest.
 */
package com.calritia.guesswhere.europe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The game's data: the 46 countries, the five modes and the screens' words. Every label array is
 * indexed by language: 0 Turkish, 1 English, 2 German, 3 French. Within a word list "|" separates
 * the four languages, and a single word stands for all four.
 */
public class GameData {

    // Regions group neighbours; each holds at least four countries for the four choices.
    static final int NORTH = 0, WEST = 1, SOUTH = 2, CENTRAL = 3, BALKANS = 4, EAST = 5;

    /**
     * Listed region by region, 46 entries in all: North 5, West 7, South 7, Central 9, Balkans 10
     * and East 8, so every region can fill four choices. Reordering entries changes which country
     * each stored index means. modeTimes[2], 46, equals this array's length for the mode that asks
     * every country, so the two change together. Names and capitals that are the same in all four
     * languages are written once.
     */
    public static final Country[] countries = {
        country("Danimarka|Denmark|Dänemark|Danemark", "Kopenhag|Copenhagen|Kopenhagen|Copenhague", "5 900 000", "42 933", NORTH, R.drawable.map_dk, R.drawable.flag_dk, R.drawable.capital_dk),
        country("Finlandiya|Finland|Finnland|Finlande", "Helsinki", "5 600 000", "338 455", NORTH, R.drawable.map_fi, R.drawable.flag_fi, R.drawable.capital_fi),
        country("İzlanda|Iceland|Island|Islande", "Reykjavik", "390 000", "103 000", NORTH, R.drawable.map_is, R.drawable.flag_is, R.drawable.capital_is),
        country("Norveç|Norway|Norwegen|Norvège", "Oslo", "5 500 000", "385 207", NORTH, R.drawable.map_no, R.drawable.flag_no, R.drawable.capital_no),
        country("İsveç|Sweden|Schweden|Suède", "Stokholm|Stockholm|Stockholm|Stockholm", "10 500 000", "450 295", NORTH, R.drawable.map_se, R.drawable.flag_se, R.drawable.capital_se),
        country("İrlanda|Ireland|Irland|Irlande", "Dublin", "5 200 000", "70 273", WEST, R.drawable.map_ie, R.drawable.flag_ie, R.drawable.capital_ie),
        country("Birleşik Krallık|United Kingdom|Vereinigtes Königreich|Royaume-Uni", "Londra|London|London|Londres", "67 700 000", "242 495", WEST, R.drawable.map_gb, R.drawable.flag_gb, R.drawable.capital_gb),
        country("Belçika|Belgium|Belgien|Belgique", "Brüksel|Brussels|Brüssel|Bruxelles", "11 800 000", "30 689", WEST, R.drawable.map_be, R.drawable.flag_be, R.drawable.capital_be),
        country("Hollanda|Netherlands|Niederlande|Pays-Bas", "Amsterdam", "17 900 000", "41 850", WEST, R.drawable.map_nl, R.drawable.flag_nl, R.drawable.capital_nl),
        country("Lüksemburg|Luxembourg|Luxemburg|Luxembourg", "Lüksemburg|Luxembourg|Luxemburg|Luxembourg", "660 000", "2 586", WEST, R.drawable.map_lu, R.drawable.flag_lu, R.drawable.capital_lu),
        country("Fransa|France|Frankreich|France", "Paris", "68 200 000", "551 695", WEST, R.drawable.map_fr, R.drawable.flag_fr, R.drawable.capital_fr),
        country("Monako|Monaco|Monaco|Monaco", "Monako|Monaco|Monaco|Monaco", "38 000", "2", WEST, R.drawable.map_mc, R.drawable.flag_mc, R.drawable.capital_mc),
        country("İspanya|Spain|Spanien|Espagne", "Madrid", "48 300 000", "505 990", SOUTH, R.drawable.map_es, R.drawable.flag_es, R.drawable.capital_es),
        country("Portekiz|Portugal|Portugal|Portugal", "Lizbon|Lisbon|Lissabon|Lisbonne", "10 400 000", "92 212", SOUTH, R.drawable.map_pt, R.drawable.flag_pt, R.drawable.capital_pt),
        country("Andorra|Andorra|Andorra|Andorre", "Andorra la Vella", "80 000", "468", SOUTH, R.drawable.map_ad, R.drawable.flag_ad, R.drawable.capital_ad),
        country("İtalya|Italy|Italien|Italie", "Roma|Rome|Rom|Rome", "58 900 000", "301 340", SOUTH, R.drawable.map_it, R.drawable.flag_it, R.drawable.capital_it),
        country("San Marino|San Marino|San Marino|Saint-Marin", "San Marino|San Marino|San Marino|Saint-Marin", "34 000", "61", SOUTH, R.drawable.map_sm, R.drawable.flag_sm, R.drawable.capital_sm),
        country("Vatikan|Vatican City|Vatikanstadt|Vatican", "Vatikan|Vatican City|Vatikanstadt|Vatican", "800", "0,44", SOUTH, R.drawable.map_va, R.drawable.flag_va, R.drawable.capital_va),
        country("Malta|Malta|Malta|Malte", "Valletta|Valletta|Valletta|La Valette", "540 000", "316", SOUTH, R.drawable.map_mt, R.drawable.flag_mt, R.drawable.capital_mt),
        country("Almanya|Germany|Deutschland|Allemagne", "Berlin", "84 400 000", "357 588", CENTRAL, R.drawable.map_de, R.drawable.flag_de, R.drawable.capital_de),
        country("Avusturya|Austria|Österreich|Autriche", "Viyana|Vienna|Wien|Vienne", "9 100 000", "83 879", CENTRAL, R.drawable.map_at, R.drawable.flag_at, R.drawable.capital_at),
        country("İsviçre|Switzerland|Schweiz|Suisse", "Bern|Bern|Bern|Berne", "8 800 000", "41 285", CENTRAL, R.drawable.map_ch, R.drawable.flag_ch, R.drawable.capital_ch),
        country("Lihtenştayn|Liechtenstein|Liechtenstein|Liechtenstein", "Vaduz", "39 000", "160", CENTRAL, R.drawable.map_li, R.drawable.flag_li, R.drawable.capital_li),
        country("Çekya|Czechia|Tschechien|Tchéquie", "Prag|Prague|Prag|Prague", "10 900 000", "78 871", CENTRAL, R.drawable.map_cz, R.drawable.flag_cz, R.drawable.capital_cz),
        country("Slovakya|Slovakia|Slowakei|Slovaquie", "Bratislava", "5 400 000", "49 035", CENTRAL, R.drawable.map_sk, R.drawable.flag_sk, R.drawable.capital_sk),
        country("Polonya|Poland|Polen|Pologne", "Varşova|Warsaw|Warschau|Varsovie", "36 700 000", "312 696", CENTRAL, R.drawable.map_pl, R.drawable.flag_pl, R.drawable.capital_pl),
        country("Macaristan|Hungary|Ungarn|Hongrie", "Budapeşte|Budapest|Budapest|Budapest", "9 600 000", "93 030", CENTRAL, R.drawable.map_hu, R.drawable.flag_hu, R.drawable.capital_hu),
        country("Slovenya|Slovenia|Slowenien|Slovénie", "Ljubljana", "2 100 000", "20 271", CENTRAL, R.drawable.map_si, R.drawable.flag_si, R.drawable.capital_si),
        country("Hırvatistan|Croatia|Kroatien|Croatie", "Zagreb", "3 900 000", "56 594", BALKANS, R.drawable.map_hr, R.drawable.flag_hr, R.drawable.capital_hr),
        country("Bosna-Hersek|Bosnia and Herzegovina|Bosnien und Herzegowina|Bosnie-Herzégovine", "Saraybosna|Sarajevo|Sarajevo|Sarajevo", "3 200 000", "51 209", BALKANS, R.drawable.map_ba, R.drawable.flag_ba, R.drawable.capital_ba),
        country("Sırbistan|Serbia|Serbien|Serbie", "Belgrad|Belgrade|Belgrad|Belgrade", "6 600 000", "77 474", BALKANS, R.drawable.map_rs, R.drawable.flag_rs, R.drawable.capital_rs),
        country("Karadağ|Montenegro|Montenegro|Monténégro", "Podgorica", "620 000", "13 812", BALKANS, R.drawable.map_me, R.drawable.flag_me, R.drawable.capital_me),
        country("Arnavutluk|Albania|Albanien|Albanie", "Tiran|Tirana|Tirana|Tirana", "2 800 000", "28 748", BALKANS, R.drawable.map_al, R.drawable.flag_al, R.drawable.capital_al),
        country("Kuzey Makedonya|North Macedonia|Nordmazedonien|Macédoine du Nord", "Üsküp|Skopje|Skopje|Skopje", "1 800 000", "25 713", BALKANS, R.drawable.map_mk, R.drawable.flag_mk, R.drawable.capital_mk),
        country("Yunanistan|Greece|Griechenland|Grèce", "Atina|Athens|Athen|Athènes", "10 400 000", "131 957", BALKANS, R.drawable.map_gr, R.drawable.flag_gr, R.drawable.capital_gr),
        country("Bulgaristan|Bulgaria|Bulgarien|Bulgarie", "Sofya|Sofia|Sofia|Sofia", "6 400 000", "110 994", BALKANS, R.drawable.map_bg, R.drawable.flag_bg, R.drawable.capital_bg),
        country("Türkiye|Turkey|Türkei|Turquie", "Ankara", "85 300 000", "783 562", BALKANS, R.drawable.map_tr, R.drawable.flag_tr, R.drawable.capital_tr),
        country("Kıbrıs|Cyprus|Zypern|Chypre", "Lefkoşa|Nicosia|Nikosia|Nicosie", "1 300 000", "9 251", BALKANS, R.drawable.map_cy, R.drawable.flag_cy, R.drawable.capital_cy),
        country("Rusya|Russia|Russland|Russie", "Moskova|Moscow|Moskau|Moscou", "146 000 000", "17 098 246", EAST, R.drawable.map_ru, R.drawable.flag_ru, R.drawable.capital_ru),
        country("Ukrayna|Ukraine|Ukraine|Ukraine", "Kiev|Kyiv|Kiew|Kiev", "37 000 000", "603 550", EAST, R.drawable.map_ua, R.drawable.flag_ua, R.drawable.capital_ua),
        country("Belarus|Belarus|Belarus|Biélorussie", "Minsk", "9 200 000", "207 600", EAST, R.drawable.map_by, R.drawable.flag_by, R.drawable.capital_by),
        country("Moldova|Moldova|Moldau|Moldavie", "Kişinev|Chisinau|Chișinău|Chisinau", "2 500 000", "33 846", EAST, R.drawable.map_md, R.drawable.flag_md, R.drawable.capital_md),
        country("Romanya|Romania|Rumänien|Roumanie", "Bükreş|Bucharest|Bukarest|Bucarest", "19 000 000", "238 397", EAST, R.drawable.map_ro, R.drawable.flag_ro, R.drawable.capital_ro),
        country("Estonya|Estonia|Estland|Estonie", "Tallinn", "1 370 000", "45 339", EAST, R.drawable.map_ee, R.drawable.flag_ee, R.drawable.capital_ee),
        country("Letonya|Latvia|Lettland|Lettonie", "Riga", "1 880 000", "64 589", EAST, R.drawable.map_lv, R.drawable.flag_lv, R.drawable.capital_lv),
        country("Litvanya|Lithuania|Litauen|Lituanie", "Vilnius", "2 860 000", "65 300", EAST, R.drawable.map_lt, R.drawable.flag_lt, R.drawable.capital_lt),
    };

    // Modes by CURRENT_LEVEL_NUMBER: 0 map to name, 1 map to flag, 2 as 0 over every country,
    // 3 flag to name, 4 capital to name.
    public static final String[][] modeLabels = {
        {"Haritalar", "Maps", "Karten", "Cartes"},
        {"Bayraklar", "Flags", "Flaggen", "Drapeaux"},
        {"Tüm Haritalar", "All Maps", "Alle Karten", "Toutes les cartes"},
        {"Bayraktan Ülke", "Flag to Country", "Flagge zu Land", "Drapeau vers pays"},
        {"Başkentler", "Capitals", "Hauptstädte", "Capitales"},
    };
    /**
     * Questions per game, by mode, in modeLabels order. The quiz test plays modeTimes[0] questions
     * and expects that many per-country results. Mode 2 asks 46, one per entry of countries.
     */
    public static final int[] modeTimes = {10, 10, 46, 10, 10};
    /**
     * The score-table key for each mode, in the same order. InfoActivity sends modeKeys[mode] as
     * SELECTED_LEVEL, so mode 1 becomes "flags".
     */
    public static final String[] modeKeys = {"maps", "flags", "allmaps", "flagnames", "capitals"};

    /**
     * Each label array below holds the Turkish, English, German and French text in that order and
     * is read with InfoActivity.languageIndex, so each must keep four entries.
     */
    public static final String[] readyLabels = {"Hazır", "Ready", "Bereit", "Prêt"};
    public static final String[] clueLabels = {"İpucu", "Hint", "Tipp", "Indice"};
    public static final String[] populationLabels = {"Nüfus", "Population", "Einwohner", "Population"};
    public static final String[] surfaceAreaLabels = {"Yüzölçümü (km²)", "Area (km²)", "Fläche (km²)", "Superficie (km²)"};
    public static final String[] dailyBestScoresLabels = {"Günün En İyileri", "Best of the Day", "Tagesbeste", "Meilleurs du jour"};
    public static final String[] weekBestLabels = {"Haftanın En İyileri", "Best of the Week", "Wochenbeste", "Meilleurs de la semaine"};
    public static final String[] monthBestLabels = {"Ayın En İyileri", "Best of the Month", "Monatsbeste", "Meilleurs du mois"};
    public static final String[] myBestLabels = {"En İyi Skorlarım", "My Best Scores", "Meine Bestwerte", "Mes meilleurs scores"};
    public static final String[] loadingTexts = {"Yükleniyor...", "Loading...", "Lädt...", "Chargement..."};
    public static final String[] playLabels = {"Oyna", "Play", "Spielen", "Jouer"};
    public static final String[] scoresLabels = {"Skorlar", "Scores", "Bestenliste", "Scores"};
    public static final String[] learnLabels = {"Öğren", "Learn", "Lernen", "Apprendre"};
    public static final String[] soundLabels = {"Ses", "Sound", "Ton", "Son"};
    /**
     * Each entry ends with a space because InfoActivity appends the score directly, giving "Last
     * score: 12345". The French entry keeps a space before its colon.
     */
    public static final String[] lastScoreLabels = {"Son skor: ", "Last score: ", "Letzte Punktzahl: ", "Dernier score : "};

    /**
     * Splits only the name and capital lists. Population and area stay display text, with spaces
     * as thousands separators and, for the Vatican, a comma decimal, so nothing here parses them
     * as numbers.
     */
    private static Country country(String names, String capitals, String population, String area,
                                   int region, int mapImage, int flagImage, int capitalImage) {
        return new Country(words(names), words(capitals), population, area, region,
                mapImage, flagImage, capitalImage);
    }

    /**
     * Splits on the escaped bar, because a bare "|" regex matches the empty string and would split
     * between every character. A list with exactly four parts is used as it is. Any other count,
     * such as the single "Helsinki", puts the whole string in all four slots, so "A|B" would keep
     * its bar in every language.
     */
    private static String[] words(String list) {
        String[] words = list.split("\\|");
        return words.length == 4 ? words : new String[]{list, list, list, list};
    }

    /** The image decoded with the largest power-of-two sample size that keeps it at least reqWidth by reqHeight. */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Doubles the sample size while one more halving still leaves both sides at least the
        // requested size. A 1000 by 800 image asked for 200 by 200 passes at 2 (500 by 400) and at
        // 4 (250 by 200), then stops at 8 (125 wide). It is decoded at 4, about 250 by 200.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        // The flag is cleared before the second decode; otherwise that decode would again return
        // only the bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * A score row for a monospaced font: left cut to maxLeft characters, then right, padded to
     * width with at least minGap spaces. The spaces are no-break ones, which HTML keeps.
     */
    public static String padAndJoin(String left, String right, int maxLeft, int minGap, int width) {
        // The name is cut before spaces are swapped, so the cut counts ordinary characters. The
        // right-hand text is never cut.
        if (left.length() > maxLeft)
            left = left.substring(0, maxLeft);
        // Only the left text's spaces are swapped. Spaces inside right stay ordinary.
        StringBuilder line = new StringBuilder(left.replace(' ', '\u00A0'));
        // Fills to width but never below minGap. Left "Anna K" (6 characters), right "1200" (4),
        // width 16 and minGap 2 give max(2, 6) = 6 spaces and a 16-character row. If the two texts
        // already take 15 characters, the gap is still 2 and the row runs to 17.
        int gap = Math.max(minGap, width - left.length() - right.length());
        for (int i = 0; i < gap; i++)
            line.append('\u00A0');
        return line.append(right).toString();
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html) {
        // The flags overload exists from API 24. FROM_HTML_MODE_LEGACY parses like the
        // one-argument form that older devices still get, so the output matches on both.
        if (Build.VERSION.SDK_INT >= 24)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    /**
     * Hashes the UTF-8 bytes of text and returns the 16-byte digest as 32 lowercase hex
     * characters, two per byte.
     */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // For a Byte argument, %x prints the unsigned value, so -1 becomes "ff", and %02x
            // keeps a leading zero, so 10 becomes "0a".
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so the checked exception is rethrown
            // unchecked instead of being handled.
            throw new IllegalStateException(e);
        }
    }
}
