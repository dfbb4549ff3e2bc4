#!/usr/bin/perl
# Siebel target discovery: runs the Siebel gateway agent for the Siebel
# install this home belongs to and prints the targets it finds.
# Arguments: <ORACLE_HOME>/ccr/livelink <hostname>
use strict;
use File::Path;

my ($liveLink, $host) = @ARGV;
my $ccrHome = "$ENV{LL_ORACLE_HOME}/ccr";
my $configHome = $ENV{CCR_CONFIG_HOME} || $ccrHome;
my $java = $ENV{CCR_JAVA_HOME} ? "$ENV{CCR_JAVA_HOME}/bin/java" : "java";

mkpath(["$configHome/state/temp", "$configHome/log"]);
exec($java, "-cp", "$ccrHome/lib/*",
     "oracle.sysman.siebel.management.ocmconfigcollector.discovery.OCMEMGatewayAgent",
     "-oracleHome", $ccrHome, "-logDir", $configHome, "-server", $host,
     "-traceDir", "$configHome/log")
  or die "Unable to run $java: $!\n";
