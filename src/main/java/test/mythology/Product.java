package test.mythology;

/**
 * One search result for SearchAdapter: the story's id and name and its category's name.
 */
public class Product {
    Integer id_story;
    String name;
    String category;

    public Product(Integer id_story, String name, String category) {
        this.id_story = id_story;
        this.name = name;
        this.category = category;
    }
}
