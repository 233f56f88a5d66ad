/*
 * Holds one list row. The four-argument constructor reuses the three-argument one, then formats
 * the minutes, so 5 becomes "5 min".
 */
package test.mythology;

/**
 * One story row for CustomListAdapter: image name, title, flag and read time in minutes.
 */
public class Recipe {
    private String image;
    private String name;
    private int flag;
    private String readTime;

    public Recipe(String image, String name, int flag, int readTime) {
        this(image, name, flag);
        this.readTime = readTime + " min";
    }

    public Recipe(String image, String name, int flag) {
        this.image = image;
        this.name = name;
        this.flag = flag;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Null when the row was built without a read time.
     */
    public String getReadTime() {
        return readTime;
    }
}
