/*
 * Holds only a name; until init or setName runs, getName returns null.
 */
package aldaza.rdp.model;

//服务器列表的一行
public class ServerItem {
    private String name;

    // a blank row
    public void init() {
        name = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
