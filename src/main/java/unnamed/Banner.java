package unnamed;

/** One banner of the library slider: its image and the action a click on it takes. */
public class Banner {

    public String name, imageUrl, action, title;

    public Banner(String name, String imageUrl, String action, String title) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.action = action;
        this.title = title;
    }

    public String getImageUrl() { return imageUrl; }
    public String getAction() { return action; }
}
