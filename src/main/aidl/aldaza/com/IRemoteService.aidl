package aldaza.com;

interface IRemoteService {
    String get();
    int getHandleShake();
    int getBindState();
    String getIp();
    void stop();
    String play(String groupName, String userName, String passWord);
}
