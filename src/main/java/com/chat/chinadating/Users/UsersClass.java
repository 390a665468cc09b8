/*
 * Holds one user record that Cloud Firestore's object mapper reads from and writes to documents.
 * Each field and its getter carry the same @PropertyName, which binds both to one document key.
 * There are two ways in: the mapper creates an instance through the empty constructor and fills it
 * from a snapshot, or code builds one with the full constructor and passes it to a write. Most
 * values are kept as text. The three Timestamp fields are filled by the server, status_enabled is
 * a Boolean, user_token is an Object and wallet_credit is a double. Only wallet_credit can change
 * after construction.
 */
package com.chat.chinadating.Users;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

/**
 * Declared final, so no subclass can add or override mapped properties; the mapper sees only the
 * keys declared in this class.
 */
public final class UsersClass {

    /**
     * Each String field holds the raw text of its document key and nothing here checks it, so
     * null, empty or any other text passes through unchanged.
     */
    @PropertyName("user_uid") private String user_uid;
    /**
     * The mapper binds by key and not by position, so this field's place among the user_ fields
     * has no effect on mapping. It is still the second constructor parameter, and callers must
     * pass it there.
     */
    @PropertyName("show_seen") private String show_seen;
    @PropertyName("user_email") private String user_email;
    @PropertyName("user_epass") private String user_epass;
    @PropertyName("user_name") private String user_name;
    @PropertyName("user_gender") private String user_gender;
    /**
     * user_birthday and user_birthage are separate keys, each set and read on its own. Nothing in
     * this class keeps them consistent with each other.
     */
    @PropertyName("user_birthday") private String user_birthday;
    @PropertyName("user_birthage") private String user_birthage;
    @PropertyName("user_city") private String user_city;
    @PropertyName("user_state") private String user_state;
    @PropertyName("user_country") private String user_country;
    @PropertyName("user_location") private String user_location;
    @PropertyName("user_country_code") private String user_country_code;
    /**
     * The coordinates are held as text, not numbers, so any numeric use has to parse them first
     * and handle a missing or empty value.
     */
    @PropertyName("user_latitude") private String user_latitude;
    @PropertyName("user_longitude") private String user_longitude;

    @ServerTimestamp
    @PropertyName("user_online") private Timestamp user_online;
    @ServerTimestamp
    @PropertyName("user_joined") private Timestamp user_joined;
    @ServerTimestamp
    @PropertyName("user_postdate") private Timestamp user_postdate;

    /**
     * This is a boxed Boolean, so an absent key reads back as null rather than false.
     */
    @PropertyName("status_enabled") private Boolean status_enabled;

    @PropertyName("user_thumb") private String user_thumb;
    @PropertyName("user_image") private String user_image;
    @PropertyName("user_cover") private String user_cover;
    @PropertyName("user_status") private String user_status;
    @PropertyName("user_about") private String user_about;
    @PropertyName("user_looking") private String user_looking;
    @PropertyName("user_marital") private String user_marital;

    /**
     * The profile attributes from here to user_bodyart are all free text under their own keys.
     * None is checked or limited to a set of values here.
     */
    @PropertyName("user_sexual") private String user_sexual;
    @PropertyName("user_seeking") private String user_seeking;
    @PropertyName("user_appearance") private String user_appearance;
    @PropertyName("user_height") private String user_height;
    @PropertyName("user_eyecolor") private String user_eyecolor;
    @PropertyName("user_weight") private String user_weight;
    @PropertyName("user_bodytype") private String user_bodytype;
    @PropertyName("user_ethnicity") private String user_ethnicity;
    @PropertyName("user_religion") private String user_religion;
    @PropertyName("user_starsign") private String user_starsign;
    @PropertyName("user_education") private String user_education;
    @PropertyName("user_income") private String user_income;
    @PropertyName("user_profession") private String user_profession;
    @PropertyName("user_company") private String user_company;
    @PropertyName("user_living") private String user_living;
    @PropertyName("user_relocation") private String user_relocation;
    @PropertyName("user_language") private String user_language;
    @PropertyName("user_eyewear") private String user_eyewear;
    @PropertyName("user_haircolor") private String user_haircolor;
    @PropertyName("user_interests") private String user_interests;
    @PropertyName("user_activities") private String user_activities;
    @PropertyName("user_sports") private String user_sports;
    @PropertyName("user_books") private String user_books;
    @PropertyName("user_movies") private String user_movies;
    @PropertyName("user_tvshows") private String user_tvshows;
    @PropertyName("user_musics") private String user_musics;
    @PropertyName("user_drinking") private String user_drinking;
    @PropertyName("user_smoking") private String user_smoking;
    @PropertyName("user_bodyart") private String user_bodyart;

    /**
     * The three contact and account values are plain strings with no format checks in this class.
     */
    @PropertyName("user_google") private String user_google;
    @PropertyName("user_facebook") private String user_facebook;
    @PropertyName("user_mobile") private String user_mobile;

    /**
     * Declared as Object, so the field accepts whatever type the mapper supplies for this key.
     * getUser_token always hands it back as text.
     */
    @PropertyName("user_token") private Object user_token;

    /**
     * The show_, share_ and block_ settings are stored as text rather than booleans. Code that
     * tests them must compare string values, and nothing here restricts which values are allowed.
     */
    @PropertyName("show_ages") private String show_ages;
    @PropertyName("show_gender") private String show_gender;
    @PropertyName("show_location") private String show_location;
    @PropertyName("show_marital") private String show_marital;
    @PropertyName("show_sexual") private String show_sexual;
    @PropertyName("show_seeking") private String show_seeking;
    @PropertyName("show_profile") private String show_profile;
    @PropertyName("show_status") private String show_status;
    @PropertyName("show_match") private String show_match;
    @PropertyName("show_feeds") private String show_feeds;
    @PropertyName("share_location") private String share_location;
    @PropertyName("share_birthage") private String share_birthage;
    @PropertyName("share_visits") private String share_visits;
    @PropertyName("block_genders") private String block_genders;
    @PropertyName("block_photos") private String block_photos;
    @PropertyName("block_stranger") private String block_stranger;

    /**
     * There are eight numbered cover slots, each under its own key rather than in a list. Adding a
     * slot means a new field, a new constructor parameter, a new assignment and a new getter.
     */
    @PropertyName("user_cover1") private String user_cover1;
    @PropertyName("user_cover2") private String user_cover2;
    @PropertyName("user_cover3") private String user_cover3;
    @PropertyName("user_cover4") private String user_cover4;
    @PropertyName("user_cover5") private String user_cover5;
    @PropertyName("user_cover6") private String user_cover6;
    @PropertyName("user_cover7") private String user_cover7;
    @PropertyName("user_cover8") private String user_cover8;

    /**
     * These status flags are also strings. A document holding "true" and one holding any other
     * text both map without error, so the meaning of each value is decided by the code that reads
     * it.
     */
    @PropertyName("user_verified") private String user_verified;
    @PropertyName("user_premium") private String user_premium;
    @PropertyName("user_feature") private String user_feature;
    @PropertyName("user_power") private String user_power;
    @PropertyName("user_locked") private String user_locked;
    @PropertyName("alert_likes") private String alert_likes;
    @PropertyName("alert_visits") private String alert_visits;
    @PropertyName("alert_super") private String alert_super;
    @PropertyName("alert_match") private String alert_match;
    @PropertyName("alert_follows") private String alert_follows;
    @PropertyName("alert_chats") private String alert_chats;
    /**
     * The annotation keeps the capital F. The document key must match it exactly as written for
     * the value to land in this field.
     */
    @PropertyName("alert_Favorites") private String alert_Favorites;
    @PropertyName("name_block") private String name_block;
    @PropertyName("email_block") private String email_block;
    @PropertyName("mobile_block") private String mobile_block;
    @PropertyName("allow_country") private String allow_country;
    @PropertyName("allow_verified") private String allow_verified;
    @PropertyName("allow_premium") private String allow_premium;
    /**
     * allowpremium and allow_premium are two distinct keys with separate fields and getters.
     * Setting one leaves the other untouched.
     */
    @PropertyName("allowpremium") private String allowpremium;
    @PropertyName("user_remind") private String user_remind;
    @PropertyName("user_jobtitle") private String user_jobtitle;
    /**
     * successful, result, canceled and exception are ordinary string keys, mapped and passed
     * through like the profile fields.
     */
    @PropertyName("successful") private String successful;
    @PropertyName("result") private String result;
    @PropertyName("canceled") private String canceled;
    @PropertyName("exception") private String exception;
    @PropertyName("chat_image") private String chat_image;
    /**
     * This is a primitive double, so it can never be null and an absent key leaves it at 0.0. It
     * is the only field with a setter.
     */
    @PropertyName("wallet_credit") private double wallet_credit;

    /**
     * Firestore's mapper needs this constructor: it creates the instance here and then fills in
     * the keys it finds. Any key missing from the document leaves its field null, or 0.0 for
     * wallet_credit.
     */
    public UsersClass() {
    }

    /**
     * Assigns every field from the parameter of the same name, without validation. The parameters
     * are positional and almost all are Strings. After alert_Favorites they run allow_country,
     * email_block, name_block, mobile_block, which differs from the field declaration order. A
     * caller following the field list would put values in the wrong slots with no compile error.
     */
    public UsersClass(String user_uid, String show_seen, String user_email, String user_epass, String user_name, String user_gender, String user_birthday, String user_birthage, String user_city, String user_state, String user_country, String user_location, String user_country_code, String user_latitude, String user_longitude, Timestamp user_online, Timestamp user_joined, Timestamp user_postdate, Boolean status_enabled, String user_thumb, String user_image, String user_cover, String user_status, String user_about, String user_looking, String user_marital, String user_sexual, String user_seeking, String user_appearance, String user_height, String user_eyecolor, String user_weight, String user_bodytype, String user_ethnicity, String user_religion, String user_starsign, String user_education, String user_income, String user_profession, String user_company, String user_living, String user_relocation, String user_language, String user_eyewear, String user_haircolor, String user_interests, String user_activities, String user_sports, String user_books, String user_movies, String user_tvshows, String user_musics, String user_drinking, String user_smoking, String user_bodyart, String user_google, String user_facebook, String user_mobile, Object user_token, String show_ages, String show_gender, String show_location, String show_marital, String show_sexual, String show_seeking, String show_profile, String show_status, String show_match, String show_feeds, String share_location, String share_birthage, String share_visits, String block_genders, String block_photos, String block_stranger, String user_cover1, String user_cover2, String user_cover3, String user_cover4, String user_cover5, String user_cover6, String user_cover7, String user_cover8, String user_verified, String user_premium, String user_feature, String user_power, String user_locked, String alert_likes, String alert_visits, String alert_super, String alert_match, String alert_follows, String alert_chats, String alert_Favorites, String allow_country, String email_block, String name_block, String mobile_block, String allow_verified, String allow_premium, String allowpremium, String user_remind, String user_jobtitle, String successful, String result, String canceled, String exception, String chat_image, double wallet_credit) {
        this.user_uid = user_uid;
        this.show_seen = show_seen;
        this.user_email = user_email;
        this.user_epass = user_epass;
        this.user_name = user_name;
        this.user_gender = user_gender;
        this.user_birthday = user_birthday;
        this.user_birthage = user_birthage;
        this.user_city = user_city;
        this.user_state = user_state;
        this.user_country = user_country;
        this.user_location = user_location;
        this.user_country_code = user_country_code;
        this.user_latitude = user_latitude;
        this.user_longitude = user_longitude;
        // Passing null for these three Timestamps lets @ServerTimestamp supply the server time on
        // write. A non-null value is stored as given.
        this.user_online = user_online;
        this.user_joined = user_joined;
        this.user_postdate = user_postdate;
        // A null status_enabled is kept as null; it is not turned into false.
        this.status_enabled = status_enabled;
        this.user_thumb = user_thumb;
        this.user_image = user_image;
        this.user_cover = user_cover;
        this.user_status = user_status;
        this.user_about = user_about;
        this.user_looking = user_looking;
        this.user_marital = user_marital;
        this.user_sexual = user_sexual;
        this.user_seeking = user_seeking;
        this.user_appearance = user_appearance;
        this.user_height = user_height;
        this.user_eyecolor = user_eyecolor;
        this.user_weight = user_weight;
        this.user_bodytype = user_bodytype;
        this.user_ethnicity = user_ethnicity;
        this.user_religion = user_religion;
        this.user_starsign = user_starsign;
        this.user_education = user_education;
        this.user_income = user_income;
        this.user_profession = user_profession;
        this.user_company = user_company;
        this.user_living = user_living;
        this.user_relocation = user_relocation;
        this.user_language = user_language;
        this.user_eyewear = user_eyewear;
        this.user_haircolor = user_haircolor;
        this.user_interests = user_interests;
        this.user_activities = user_activities;
        this.user_sports = user_sports;
        this.user_books = user_books;
        this.user_movies = user_movies;
        this.user_tvshows = user_tvshows;
        this.user_musics = user_musics;
        this.user_drinking = user_drinking;
        this.user_smoking = user_smoking;
        this.user_bodyart = user_bodyart;
        this.user_google = user_google;
        this.user_facebook = user_facebook;
        this.user_mobile = user_mobile;
        // user_token is stored exactly as passed, of any type. It is turned into text only when
        // read back through getUser_token.
        this.user_token = user_token;
        this.show_ages = show_ages;
        this.show_gender = show_gender;
        this.show_location = show_location;
        this.show_marital = show_marital;
        this.show_sexual = show_sexual;
        this.show_seeking = show_seeking;
        this.show_profile = show_profile;
        this.show_status = show_status;
        this.show_match = show_match;
        this.show_feeds = show_feeds;
        this.share_location = share_location;
        this.share_birthage = share_birthage;
        this.share_visits = share_visits;
        this.block_genders = block_genders;
        this.block_photos = block_photos;
        this.block_stranger = block_stranger;
        this.user_cover1 = user_cover1;
        this.user_cover2 = user_cover2;
        this.user_cover3 = user_cover3;
        this.user_cover4 = user_cover4;
        this.user_cover5 = user_cover5;
        this.user_cover6 = user_cover6;
        this.user_cover7 = user_cover7;
        this.user_cover8 = user_cover8;
        this.user_verified = user_verified;
        this.user_premium = user_premium;
        this.user_feature = user_feature;
        this.user_power = user_power;
        this.user_locked = user_locked;
        this.alert_likes = alert_likes;
        this.alert_visits = alert_visits;
        this.alert_super = alert_super;
        this.alert_match = alert_match;
        this.alert_follows = alert_follows;
        this.alert_chats = alert_chats;
        this.alert_Favorites = alert_Favorites;
        // Each assignment is made by name, so the order of these lines does not matter, even where
        // it differs from the parameter order.
        this.name_block = name_block;
        this.email_block = email_block;
        this.mobile_block = mobile_block;
        this.allow_country = allow_country;
        this.allow_verified = allow_verified;
        this.allow_premium = allow_premium;
        this.allowpremium = allowpremium;
        this.user_remind = user_remind;
        this.user_jobtitle = user_jobtitle;
        this.successful = successful;
        this.result = result;
        this.canceled = canceled;
        this.exception = exception;
        this.chat_image = chat_image;
        // wallet_credit is the only primitive parameter, so a caller cannot pass null for it.
        this.wallet_credit = wallet_credit;
    }

    @PropertyName("alert_Favorites")
    public String getAlert_Favorites() {
        return alert_Favorites;
    }

    @PropertyName("alert_chats")
    public String getAlert_chats() {
        return alert_chats;
    }

    @PropertyName("alert_follows")
    public String getAlert_follows() {
        return alert_follows;
    }

    /**
     * Returns the stored text as is. A missing key gives null, not an empty string.
     */
    @PropertyName("alert_likes")
    public String getAlert_likes() {
        return alert_likes;
    }

    @PropertyName("alert_match")
    public String getAlert_match() {
        return alert_match;
    }

    @PropertyName("alert_super")
    public String getAlert_super() {
        return alert_super;
    }

    @PropertyName("alert_visits")
    public String getAlert_visits() {
        return alert_visits;
    }

    @PropertyName("allow_country")
    public String getAllow_country() {
        return allow_country;
    }

    @PropertyName("allow_premium")
    public String getAllow_premium() {
        return allow_premium;
    }

    @PropertyName("allow_verified")
    public String getAllow_verified() {
        return allow_verified;
    }

    /**
     * Reads the allowpremium key only. It never falls back to allow_premium when this one is null.
     */
    @PropertyName("allowpremium")
    public String getAllowpremium() {
        return allowpremium;
    }

    @PropertyName("block_genders")
    public String getBlock_genders() {
        return block_genders;
    }

    @PropertyName("block_photos")
    public String getBlock_photos() {
        return block_photos;
    }

    @PropertyName("block_stranger")
    public String getBlock_stranger() {
        return block_stranger;
    }

    @PropertyName("canceled")
    public String getCanceled() {
        return canceled;
    }

    @PropertyName("chat_image")
    public String getChat_image() {
        return chat_image;
    }

    /**
     * Named getEmail_search but bound to email_block, so it returns the email_block field. Code
     * calling it receives whatever was stored under email_block.
     */
    @PropertyName("email_block")
    public String getEmail_search() {
        return email_block;
    }

    @PropertyName("exception")
    public String getException() {
        return exception;
    }

    @PropertyName("mobile_block")
    public String getMobile_search() {
        return mobile_block;
    }

    /**
     * Likewise returns name_block; the _search name changes nothing about which key is read.
     */
    @PropertyName("name_block")
    public String getName_search() {
        return name_block;
    }

    @PropertyName("result")
    public String getResult() {
        return result;
    }

    @PropertyName("share_birthage")
    public String getShare_birthage() {
        return share_birthage;
    }

    @PropertyName("share_location")
    public String getShare_location() {
        return share_location;
    }

    @PropertyName("share_visits")
    public String getShare_visits() {
        return share_visits;
    }

    /**
     * Returns the raw string stored for show_ages. Any parsing into numbers is left to the caller.
     */
    @PropertyName("show_ages")
    public String getShow_ages() {
        return show_ages;
    }

    @PropertyName("show_feeds")
    public String getShow_feeds() {
        return show_feeds;
    }

    @PropertyName("show_gender")
    public String getShow_gender() {
        return show_gender;
    }

    @PropertyName("show_location")
    public String getShow_location() {
        return show_location;
    }

    @PropertyName("show_marital")
    public String getShow_marital() {
        return show_marital;
    }

    @PropertyName("show_match")
    public String getShow_match() {
        return show_match;
    }

    @PropertyName("show_profile")
    public String getShow_profile() {
        return show_profile;
    }

    @PropertyName("show_seeking")
    public String getShow_seeking() {
        return show_seeking;
    }

    /**
     * Returns the show_seen value given as the constructor's second argument or read from that
     * document key.
     */
    @PropertyName("show_seen")
    public String getShow_seen() {
        return show_seen;
    }

    @PropertyName("show_sexual")
    public String getShow_sexual() {
        return show_sexual;
    }

    @PropertyName("show_status")
    public String getShow_status() {
        return show_status;
    }

    /**
     * May return null. Unboxing it directly in a condition throws NullPointerException when the
     * key was absent or null was passed in.
     */
    @PropertyName("status_enabled")
    public Boolean getStatus_enabled() {
        return status_enabled;
    }

    @PropertyName("successful")
    public String getSuccessful() {
        return successful;
    }

    @PropertyName("user_about")
    public String getUser_about() {
        return user_about;
    }

    @PropertyName("user_activities")
    public String getUser_activities() {
        return user_activities;
    }

    @PropertyName("user_appearance")
    public String getUser_appearance() {
        return user_appearance;
    }

    /**
     * Returns the stored text without working it out from user_birthday. The two can disagree if
     * they were written separately.
     */
    @PropertyName("user_birthage")
    public String getUser_birthage() {
        return user_birthage;
    }

    @PropertyName("user_birthday")
    public String getUser_birthday() {
        return user_birthday;
    }

    @PropertyName("user_bodyart")
    public String getUser_bodyart() {
        return user_bodyart;
    }

    @PropertyName("user_bodytype")
    public String getUser_bodytype() {
        return user_bodytype;
    }

    @PropertyName("user_books")
    public String getUser_books() {
        return user_books;
    }

    @PropertyName("user_city")
    public String getUser_city() {
        return user_city;
    }

    @PropertyName("user_company")
    public String getUser_company() {
        return user_company;
    }

    /**
     * user_country and user_country_code come back independently. Neither is derived from the
     * other here.
     */
    @PropertyName("user_country")
    public String getUser_country() {
        return user_country;
    }

    @PropertyName("user_country_code")
    public String getUser_country_code() {
        return user_country_code;
    }

    @PropertyName("user_cover")
    public String getUser_cover() {
        return user_cover;
    }

    /**
     * The numbered cover getters each return one slot. An empty slot is null, so a caller looping
     * over slots 1 to 8 must skip nulls itself.
     */
    @PropertyName("user_cover1")
    public String getUser_cover1() {
        return user_cover1;
    }

    @PropertyName("user_cover2")
    public String getUser_cover2() {
        return user_cover2;
    }

    @PropertyName("user_cover3")
    public String getUser_cover3() {
        return user_cover3;
    }

    @PropertyName("user_cover4")
    public String getUser_cover4() {
        return user_cover4;
    }

    @PropertyName("user_cover5")
    public String getUser_cover5() {
        return user_cover5;
    }

    @PropertyName("user_cover6")
    public String getUser_cover6() {
        return user_cover6;
    }

    @PropertyName("user_cover7")
    public String getUser_cover7() {
        return user_cover7;
    }

    @PropertyName("user_cover8")
    public String getUser_cover8() {
        return user_cover8;
    }

    @PropertyName("user_drinking")
    public String getUser_drinking() {
        return user_drinking;
    }

    @PropertyName("user_education")
    public String getUser_education() {
        return user_education;
    }

    /**
     * Returns the email exactly as stored, with no trimming or case change.
     */
    @PropertyName("user_email")
    public String getUser_email() {
        return user_email;
    }

    @PropertyName("user_epass")
    public String getUser_epass() {
        return user_epass;
    }

    @PropertyName("user_ethnicity")
    public String getUser_ethnicity() {
        return user_ethnicity;
    }

    @PropertyName("user_eyecolor")
    public String getUser_eyecolor() {
        return user_eyecolor;
    }

    @PropertyName("user_eyewear")
    public String getUser_eyewear() {
        return user_eyewear;
    }

    @PropertyName("user_facebook")
    public String getUser_facebook() {
        return user_facebook;
    }

    @PropertyName("user_feature")
    public String getUser_feature() {
        return user_feature;
    }

    @PropertyName("user_gender")
    public String getUser_gender() {
        return user_gender;
    }

    @PropertyName("user_google")
    public String getUser_google() {
        return user_google;
    }

    @PropertyName("user_haircolor")
    public String getUser_haircolor() {
        return user_haircolor;
    }

    @PropertyName("user_height")
    public String getUser_height() {
        return user_height;
    }

    @PropertyName("user_image")
    public String getUser_image() {
        return user_image;
    }

    @PropertyName("user_income")
    public String getUser_income() {
        return user_income;
    }

    @PropertyName("user_interests")
    public String getUser_interests() {
        return user_interests;
    }

    @PropertyName("user_jobtitle")
    public String getUser_jobtitle() {
        return user_jobtitle;
    }

    @PropertyName("user_language")
    public String getUser_language() {
        return user_language;
    }

    /**
     * Returns the text as stored. Double.parseDouble on it throws NumberFormatException for empty
     * or non-numeric text and NullPointerException for null, so callers must check before
     * converting.
     */
    @PropertyName("user_latitude")
    public String getUser_latitude() {
        return user_latitude;
    }

    @PropertyName("user_living")
    public String getUser_living() {
        return user_living;
    }

    @PropertyName("user_location")
    public String getUser_location() {
        return user_location;
    }

    /**
     * Returns the string flag unchanged. Any test such as equals("true") has to be written by the
     * caller.
     */
    @PropertyName("user_locked")
    public String getUser_locked() {
        return user_locked;
    }

    /**
     * Same rules as getUser_latitude. A parsed pair is usable only if both values parse.
     */
    @PropertyName("user_longitude")
    public String getUser_longitude() {
        return user_longitude;
    }

    @PropertyName("user_looking")
    public String getUser_looking() {
        return user_looking;
    }

    @PropertyName("user_marital")
    public String getUser_marital() {
        return user_marital;
    }

    @PropertyName("user_mobile")
    public String getUser_mobile() {
        return user_mobile;
    }

    @PropertyName("user_movies")
    public String getUser_movies() {
        return user_movies;
    }

    @PropertyName("user_musics")
    public String getUser_musics() {
        return user_musics;
    }

    @PropertyName("user_name")
    public String getUser_name() {
        return user_name;
    }

    @PropertyName("user_power")
    public String getUser_power() {
        return user_power;
    }

    /**
     * Like the other flags, this is text, and a null result means the key was not present or was
     * not set.
     */
    @PropertyName("user_premium")
    public String getUser_premium() {
        return user_premium;
    }

    @PropertyName("user_profession")
    public String getUser_profession() {
        return user_profession;
    }

    @PropertyName("user_religion")
    public String getUser_religion() {
        return user_religion;
    }

    @PropertyName("user_relocation")
    public String getUser_relocation() {
        return user_relocation;
    }

    /**
     * Returns the user_remind text unchanged. Its meaning is decided by the code that reads it.
     */
    @PropertyName("user_remind")
    public String getUser_remind() {
        return user_remind;
    }

    @PropertyName("user_seeking")
    public String getUser_seeking() {
        return user_seeking;
    }

    @PropertyName("user_sexual")
    public String getUser_sexual() {
        return user_sexual;
    }

    @PropertyName("user_smoking")
    public String getUser_smoking() {
        return user_smoking;
    }

    @PropertyName("user_sports")
    public String getUser_sports() {
        return user_sports;
    }

    @PropertyName("user_starsign")
    public String getUser_starsign() {
        return user_starsign;
    }

    @PropertyName("user_state")
    public String getUser_state() {
        return user_state;
    }

    @PropertyName("user_status")
    public String getUser_status() {
        return user_status;
    }

    /**
     * Returns the stored text for user_thumb. It is read separately from user_image, so the two
     * can differ.
     */
    @PropertyName("user_thumb")
    public String getUser_thumb() {
        return user_thumb;
    }

    /**
     * Converts the Object field to text. A String is returned as is, null becomes the empty
     * string, and any other object becomes its toString text. For example, a stored Long 42 reads
     * back as "42". Callers get a String no matter what type the document held.
     */
    @PropertyName("user_token")
    public String getUser_token() {
        return user_token instanceof String ? (String) user_token :
                (user_token != null ? user_token.toString() : "");
    }

    @PropertyName("user_tvshows")
    public String getUser_tvshows() {
        return user_tvshows;
    }

    /**
     * Returns the user_uid text as stored. Null is possible when it was never set.
     */
    @PropertyName("user_uid")
    public String getUser_uid() {
        return user_uid;
    }

    /**
     * Returns the raw verification flag text. Callers compare it themselves.
     */
    @PropertyName("user_verified")
    public String getUser_verified() {
        return user_verified;
    }

    @PropertyName("user_weight")
    public String getUser_weight() {
        return user_weight;
    }

    /**
     * May return null when the key is absent. A value written as null was replaced by the server's
     * commit time, so reading the saved document gives that time.
     */
    @PropertyName("user_joined")
    public Timestamp getUser_joined() {
        return user_joined;
    }

    /**
     * Same rules as getUser_joined: null if absent, otherwise the stored or server-assigned time.
     */
    @PropertyName("user_online")
    public Timestamp getUser_online() {
        return user_online;
    }

    @PropertyName("user_postdate")
    public Timestamp getUser_postdate() {
        // Returns the user_postdate Timestamp. It follows the same null and server-time rules as
        // the other two.
        return user_postdate;
    }

    /**
     * Returns the primitive value, so an absent key reads as 0.0 and never null.
     */
    @PropertyName("wallet_credit")
    public double getWallet_credit() {
        return wallet_credit;
    }

    /**
     * The only setter in the class, so wallet_credit is the one value that can change on an
     * existing instance before it is written back. No bound is checked, and negative or very large
     * values are kept as given.
     */
    @PropertyName("wallet_credit")
    public void setWallet_credit(double wallet_credit) {
        this.wallet_credit = wallet_credit;
    }

}
