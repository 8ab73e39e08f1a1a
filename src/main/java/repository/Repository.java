package repository;

/**
 * Where the app keeps its downloaded files (the app's own storage; nothing is downloaded yet).
 */
public class Repository {
}
