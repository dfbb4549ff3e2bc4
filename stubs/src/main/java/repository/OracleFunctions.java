/*
 * Stand-in for built-in functions of the repository's database (Oracle) that H2 lacks, made
 * known to the repository stand-in by repository/repository.sql (CREATE ALIAS).
 */
package repository;

public class OracleFunctions
{
    /**
     * NLS_UPPER(text): the text in upper case, or NULL for NULL.
     */
    public static String nlsUpper(String text)
    {
        return (text == null) ? null : text.toUpperCase();
    }
}
