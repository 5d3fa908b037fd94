/*
 * Turns a JSON array of navigation entries into Navigation items that drive a menu, and can be
 * passed between Android components as a Parcelable. The constructor parses every entry into the
 * full list, copies entries flagged for before or after login into two sublists, and records the
 * highest section number. It also sets a flag for each of the video, news, album and product views
 * that some entry's action resolves to through ActionObject. The index-based getters all read the
 * full list, and the parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.dralevan.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationObject implements Parcelable {
    /**
     * Every parsed entry in input order; the index-based getters and getlength all read this list.
     */
    private ArrayList<Navigation> NavigationList;
    /**
     * Holds the same Navigation instances as NavigationList after parsing, so changing an entry
     * here also changes it in the full list.
     */
    private ArrayList<Navigation> afterLoginNavigationList;
    private ArrayList<Navigation> beforeLoginNavigationList;

    /**
     * One navigation entry; strings stay null, section stays 0 and both login flags stay false
     * when the JSON omits them.
     */
    static class Navigation implements  Parcelable {
        String content;
        String name;
        String icon;
        String action;
        int section;
        boolean beforeLogin = false;
        boolean afterLogin = false;

        public boolean getAfterLogin() {
            return afterLogin;
        }
        public void setAfterLogin(boolean AfterLogin) {
            afterLogin = AfterLogin;
        }

        public boolean getBeforeLogin() {
            return beforeLogin;
        }
        public void setBeforeLogin(boolean BeforeLogin) {
            beforeLogin = BeforeLogin;
        }

        public int getSection() {
            return section;
        }
        public void setSection(int Section) {
            section = Section;
        }

        public String getcontent() {
            return content;
        }
        public void setcontent(String content) {
            this.content = content;
        }

        public String getname() {
            return name;
        }
        public void setname(String name) {
            this.name = name;
        }

        public String geticon() {
            return icon;
        }
        public void seticon(String icon) {
            this.icon = icon;
        }

        public String getaction() {
            return action;
        }
        public void setaction(String action) {
            this.action = action;
        }
        public Navigation() {

        }
        // Parcelling part
        protected Navigation(Parcel in) {
            // Fields must be read in the same order writeToParcel writes them: four strings, then
            // the int, then two bytes; any mismatch shifts every later value.
            this.content = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            this.action = in.readString();

            this.section = in.readInt();
            // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
            this.beforeLogin = in.readByte() != 0;
            this.afterLogin = in.readByte() != 0;

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeString(this.action);
            dest.writeInt(this.section);
            dest.writeByte((byte) (this.beforeLogin ? 1 : 0));
            dest.writeByte((byte) (this.afterLogin ? 1 : 0));

        }


        /**
         * Used by the outer parcel constructor through createTypedArrayList to rebuild each entry
         * of the three lists.
         */
        public static final Parcelable.Creator<Navigation> CREATOR
                = new Parcelable.Creator<Navigation>() {

            @Override
            public Navigation createFromParcel(Parcel source) {
                return new Navigation(source);
            }

            @Override
            public Navigation[] newArray(int size) {
                return new Navigation[size];
            }
        };

    }

    /**
     * Counts the full list, not either login sublist.
     */
    public int getlength() {
        return NavigationList.size();
    }
    /**
     * Replaces only the full list; the login sublists, totalSection and the view flags keep the
     * values derived from the original JSON.
     */
    public void setNavigationList(ArrayList<Navigation> list) {
        this.NavigationList = list;
    }
    /**
     * Largest section value seen, not a count of sections, and it starts at 0, so negative
     * sections never lower it.
     */
    private int totalSection = 0;
    public int getTotalSection(){return totalSection;}
    /**
     * Each of these getters indexes NavigationList and throws IndexOutOfBoundsException outside 0
     * to getlength() - 1.
     */
    public String getcontent(int index) {
        return NavigationList.get(index).getcontent();
    }
    public String getname(int index) {
        return NavigationList.get(index).getname();
    }
    public String geticon(int index) {
        return NavigationList.get(index).geticon();
    }
    public String getaction(int index) {
        return NavigationList.get(index).getaction();
    }
    public int getSection(int index) {
        return NavigationList.get(index).getSection();
    }
    public boolean getBeforeLogin(int index) {
        return NavigationList.get(index).getBeforeLogin();
    }
    public boolean getAfterLogin(int index) {
        return NavigationList.get(index).getAfterLogin();
    }

    public ArrayList<Navigation> getbeforeLoginNavigationList() {
        return beforeLoginNavigationList;
    }
    public ArrayList<Navigation> getafterLoginNavigationList() {
        return afterLoginNavigationList;
    }

    /**
     * Set during parsing when at least one entry's action resolves to the matching view name, and
     * never cleared afterwards.
     */
    private boolean album = false;
    private boolean news = false;
    private boolean video = false;
    private boolean product = false;
    public Boolean hasalbum(){return album;};
    public Boolean hasnews(){return news;};
    public Boolean hasvideo(){return video;};
    /**
     * Looks up the view again for the entry at item through the given ActionObject instead of
     * reading the stored product flag.
     */
    public boolean checkIsProduct(int item, ActionObject action){
        String v = action.getview(NavigationList.get(item).getaction());
        return  (v.equals("productView"));
    }
    public Boolean hasproduct(){return product;};
    /**
     * Accepts "myVideoView" as well as "videoView", although the parsing constructor sets the
     * video flag only for "videoView".
     */
    public Boolean checkIsVideo(int item, ActionObject action) {
        String v = action.getview(NavigationList.get(item).getaction());
        return (v.equals("videoView") || v.equals("myVideoView"));
    }

    private String loginStatus;

    public static String AfterLogin= "After";
    public static String BeforeLogin = "Before";
    public static String Original = "Original";
    /**
     * Overrides the Original value that the constructor assigns; the value survives parcelling as
     * the last string written.
     */
    public void setLoginStatus(String status) {
        loginStatus = status;
    }
    /**
     * The ActionObject maps each entry's action to a view name, and that name decides which of the
     * four view flags get set.
     */
    public NavigationObject(JSONArray result, ActionObject action) throws JSONException {
        JSONObject json;
        Navigation n;
        int len = result.length();
        NavigationList = new ArrayList<>();
        afterLoginNavigationList = new ArrayList<>();
        beforeLoginNavigationList = new ArrayList<>();
        totalSection = 0;

        loginStatus = Original;
        for(int i = 0; i < len; i++) {
            json = result.getJSONObject(i);
            n = new Navigation();
            // A key that is missing or JSON null leaves the field at its default, so an entry with
            // no keys is still added to the full list.
            if (!json.isNull("content")) {
                n.setcontent(json.getString("content"));
            }
            if (!json.isNull("name")) {
                n.setname(json.getString("name"));
            }
            if(!json.isNull("icon")) {
                n.seticon(json.getString("icon"));
            }
            if(!json.isNull("action")) {
                n.setaction(json.getString("action"));
                //Note which kinds of views the navigation links to
                String view = action.getview(n.getaction());

                // The else-if chain means one entry sets at most one flag, and a view name outside
                // the four listed sets none.
                if(view != null) {
                    if (view.equals("videoView")) video = true;
                    else if (view.equals("newsView")) news = true;
                    else if (view.equals("albumView")) album = true;
                    else if (view.equals("productView")) product = true;
                }

            }
            if(!json.isNull("section")) {
                n.setSection(json.getInt("section"));
                // With sections 1, 3 and 2 in that order, totalSection becomes 1, then 3, and
                // stays 3.
                if(totalSection < json.getInt("section")) totalSection = json.getInt("section");
            }

            if(!json.isNull("beforeLogin")) {
                n.setBeforeLogin(json.getBoolean("beforeLogin"));
            }

            if(!json.isNull("afterLogin")) {
                n.setAfterLogin(json.getBoolean("afterLogin"));
            }
            //Prepare before login list
            if(n.beforeLogin) {
                // An entry with both beforeLogin and afterLogin true is added to both sublists as
                // the same instance.
                beforeLoginNavigationList.add(n);
            }
            //Prepare After login list
            if(n.afterLogin) {
                afterLoginNavigationList.add(n);
            }
            NavigationList.add(n);
        }
    }





    // Parcelling part
    protected NavigationObject(Parcel in) {
        // Reads in the order writeToParcel writes; each list is rebuilt separately, so the
        // sublists no longer share instances with NavigationList after unparcelling.
        this.totalSection = in.readInt();
        this.NavigationList = in.createTypedArrayList(Navigation.CREATOR);
        this.afterLoginNavigationList = in.createTypedArrayList(Navigation.CREATOR);
        this.beforeLoginNavigationList = in.createTypedArrayList(Navigation.CREATOR);
        this.album = in.readByte() != 0;
        this.news = in.readByte() != 0;
        this.video = in.readByte() != 0;
        this.product = in.readByte() != 0;
        this.loginStatus = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read back at the same position in the parcel constructor.
        dest.writeInt(this.totalSection);
        dest.writeTypedList(this.NavigationList);
        dest.writeTypedList(this.afterLoginNavigationList);
        dest.writeTypedList(this.beforeLoginNavigationList);
        dest.writeByte((byte) (this.album ? 1 : 0));
        dest.writeByte((byte) (this.news ? 1 : 0));
        dest.writeByte((byte) (this.video ? 1 : 0));
        dest.writeByte((byte) (this.product ? 1 : 0));
        dest.writeString(this.loginStatus);
    }


    /**
     * Lets Android rebuild a NavigationObject from a Parcel, such as one carried by an Intent
     * extra.
     */
    public static final Parcelable.Creator<NavigationObject> CREATOR
            = new Parcelable.Creator<NavigationObject>() {

        @Override
        public NavigationObject createFromParcel(Parcel source) {
            return new NavigationObject(source);
        }

        @Override
        public NavigationObject[] newArray(int size) {
            return new NavigationObject[size];
        }
    };

}
