package com.raldevik.util;

/**
 * Maps a host to an arbitrary expression of that host. For example, syntax
 * conversion (IPAddress), canonization (FQN), or matching (regular expression).
 *
 */
public interface HostMapper {

    /**
     * @param input The input host to map.
     *
     * @return String The mapped host.
     */
    public String mapHost(String input);

    /**
     * @return String Describes the mapping mechanism.
     */
    public String description();

} // interface HostMapper
